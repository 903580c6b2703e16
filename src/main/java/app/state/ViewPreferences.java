/*
 * Keeps the grid column count and a compact-view flag in one shared instance, starting at 3
 * columns and not compact.
 */
package app.state;

public class ViewPreferences {
    //region [Fields]
    private static ViewPreferences instance = new ViewPreferences();
    private int columnCount = 3;
    private boolean compact = false;
    //endregion [Fields]

    private ViewPreferences() {}

    public static ViewPreferences getInstance() {
        return instance;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public boolean isCompact() {
        return this.compact;
    }

    /**
     * Stores any value, including zero or a negative count, without checks.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
