/*
 * Converts playback positions between milliseconds, an h:m:ss display string and whole
 * percentages, truncating to whole seconds at each step.
 */
package app.media;

public class PlaybackTimeUtils {

    public PlaybackTimeUtils()
    {

    }

    public String formatDuration(long durationInMillis)
    {
        // E.g. 3,725,000 ms gives hours 1, minutes 2, seconds 5 and the text "1:2:05"; the hour
        // part is dropped when zero and only seconds get a leading zero, so 65,000 ms gives
        // "1:05".
        int hours = (int) (durationInMillis / (60 * 60 * 1000));
        int minutes = (int) (durationInMillis % (60 * 60 * 1000) / (60 * 1000));
        int seconds = (int) (durationInMillis % (60 * 1000) / 1000);

        String formatted = "";
        String minutesAndSeconds;

        if (hours>0) {
            formatted = hours+":";
        }
        minutesAndSeconds = minutes+":";

        if (seconds<10) {
            minutesAndSeconds+="0"+seconds;
        } else {
            minutesAndSeconds+=""+seconds;
        }

        formatted += minutesAndSeconds;

        return formatted;
    }

    public int computePercentage(long currentPositionInMillis, long totalDurationInMillis) {

        int perc;
        Double value;
        // Both values drop to whole seconds first: 30,500 of 120,000 ms gives 30/120 times 100 =
        // 25. A total under 1000 ms makes the divisor zero, and intValue turns the resulting NaN
        // or Infinity into 0 or Integer.MAX_VALUE.
        int currentPositionInSeconds = (int) (currentPositionInMillis / 1000);
        int totalDurationInSeconds = (int) (totalDurationInMillis / 1000);

        value = ((double)currentPositionInSeconds/(double)totalDurationInSeconds) * 100;
        perc = value.intValue();

        return perc;
    }

    public int computeMillisFromPercent(int percentage, int totalDurationInMillis) {

        // E.g. 50 percent of 125,400 ms: 125 s times 0.5 is 62.5, truncated to 62, returned as
        // 62,000 ms.
        int seconds = (int)(totalDurationInMillis / 1000);
        int currentMillis;

        double s1 = (double)percentage/100;
        double s2 = ((double)seconds ) * s1;
        int currentSeconds = (int)s2;
        currentMillis = currentSeconds * 1000;
        return currentMillis;

    }
}
