package garneRa.products.cTunes.view;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRa.products.cTuneStore.R;

/** The start (run by ./start, not by the tests): opens the app and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity main = AppRun.launch();
        Fragment screen = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("== " + main.getClass().getSimpleName() + " shows " + screen.getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.print(AppRun.texts(screen.getView()));
    }
}
