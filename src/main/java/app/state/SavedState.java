/*
 * Keeps one Android Bundle and a restored flag in a shared instance. The bundle stays null until
 * setBundle is called, and the flag changes only through setRestored.
 */
package app.state;

import android.os.Bundle;

public class SavedState {
    //region [Fields]
    private static final SavedState instance = new SavedState();
    private boolean restored = false;
    private Bundle bundle = null;
    //endregion [Fields]

    private SavedState() {}

    public static SavedState getInstance() {
        return instance;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public boolean isRestored() {
        return this.restored;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }
}
