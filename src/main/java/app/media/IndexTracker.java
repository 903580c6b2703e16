/*
 * Keeps three integer slots on a shared instance, with -1 as the unset value that both
 * construction and reset set.
 */
package app.media;

public class IndexTracker {

    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;

    /**
     * Created eagerly when the class loads; objects built with the public constructor keep their
     * own separate slots and do not see changes made through getInstance.
     */
    private static IndexTracker sharedInstance = new IndexTracker();

    public IndexTracker()
    {
        firstIndex = -1;
        secondIndex = -1;
        thirdIndex = -1;
    }

    // Returns the shared instance
    public static IndexTracker getInstance()
    {
        return sharedInstance;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }

    public int getThirdIndex() {
        return thirdIndex;
    }

    public void setThirdIndex(int thirdIndex) {
        this.thirdIndex = thirdIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setSecondIndex(int secondIndex) {
        this.secondIndex = secondIndex;
    }

    /**
     * Returns all three slots to -1, the same state as a new instance.
     */
    public void reset() {
        this.firstIndex = -1;
        this.secondIndex = -1;
        this.thirdIndex = -1;
    }
}
