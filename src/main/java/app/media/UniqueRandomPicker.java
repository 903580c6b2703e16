/*
 * Produces the integers from minValue up to maxValue minus one in random order, each once:
 * initialize fills a list, nextNumber hands out and removes its head, and reset empties it. The
 * public bounds must be set before initialize.
 */
package app.media;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class UniqueRandomPicker {

    public int minValue;
    public int maxValue;

    private Random random;
    private ArrayList<Integer> RemainingNumbers;

    public UniqueRandomPicker() {
        random = new Random();
    }

    public boolean initialize() {
        // Rejects a minValue of -1, a maxValue of 0 or an empty range; e.g. min 3 and max 6 give
        // Range 3 and a shuffled 3, 4, 5, with 6 excluded because nextInt(Range) stays below
        // Range.
        if ((minValue == -1) || (maxValue == 0) || minValue >= maxValue) return false;
        int Range = maxValue - minValue;
        RemainingNumbers = new ArrayList<Integer>(Range + 1);
        if (SharedAppState.debugMode) Log.i("RemainingNumbers.size()", String.valueOf(RemainingNumbers.size()));

        int counter = 0;
        // Draws until Range distinct values are found, discarding repeats, so the last values can
        // take many draws.
        do {
            int randomNumber = minValue + random.nextInt(Range);
            if (!RemainingNumbers.contains(randomNumber)) {
                RemainingNumbers.add(counter, randomNumber);

                if (SharedAppState.debugMode) Log.i("Random numbers", String.valueOf(randomNumber));
                counter++;
            }
        } while (counter != Range);

        return true;
    }

    public int nextNumber() {

        if (RemainingNumbers == null) {
            if (SharedAppState.debugMode) Log.i("NewRandomNumber called!", "Failed to Invoke Initialize()");
            return -1;
        }

        // -1 signals both an uninitialized picker and an exhausted one; after reset the list is
        // empty, so this keeps returning -1 until initialize runs again.
        if (RemainingNumbers.size() == 0) {
            return -1;
        }

        int RandomNumberPicked = RemainingNumbers.get(0);
        RemainingNumbers.remove(0);
        return RandomNumberPicked;
    }

    public void reset() {
        if (RemainingNumbers == null) return;
        if (RemainingNumbers.size() > 0) {
            RemainingNumbers.clear();
        }
    }
}
