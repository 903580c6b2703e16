package garneRa.products.cTunes.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Supplier;
import java.util.stream.Stream;

import garneRa.products.cTuneStore.R;
import garneRa.products.cTunes.Services.DownloadFilesService;
import garneRa.products.cTunes.Services.MusicService;
import stubserver.StandInServer;

/**
 * The host's part: starts the app under Robolectric as a user would, from LauncherScreen to
 * MainActivity, with the backend setting pointed at this machine.
 */
public final class AppRun {

    /** The temp copy of the stand-in's data that the last startServer() serves. */
    public static Path data;

    private AppRun() {}

    /** Starts the stand-in backend on a copy of stubs/server/data, so runs leave the repo as it is. */
    public static StandInServer startServer() throws IOException {
        Path from = new File("stubs/server/data").toPath();
        Path to = Files.createTempDirectory("standin-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        data = to;
        return StandInServer.start(to.toFile());
    }

    /** The rows of one of the stand-in's data files, e.g. "catalogue/MAINMUSIC" or "tracks". */
    public static List<String> rows(String file) throws IOException {
        return Files.readAllLines(Paths.get("stubs/server/data/" + file + ".tsv")).stream()
                .filter(l -> !l.startsWith("#")).collect(Collectors.toList());
    }

    public static String firstTitle(String section) throws Exception {
        return rows("catalogue/" + section).get(0).split("\t")[1];
    }

    /** Opens LauncherScreen, lets it talk to the backend, then opens the MainActivity it starts. */
    public static MainActivity launch() {
        return launch(null);
    }

    /** The same, LauncherScreen started with the intent a tap on a link or a push message gives. */
    public static MainActivity launch(Intent start) {
        Application app = RuntimeEnvironment.getApplication();
        // every stream the app plays is one minute long and ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent bind = new Intent(app, MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(bind));
        Intent bindDownloads = new Intent(app, DownloadFilesService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindDownloads,
                new ComponentName(app, DownloadFilesService.class),
                Robolectric.setupService(DownloadFilesService.class).onBind(bindDownloads));
        app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                .putString("serverHost", "127.0.0.1")
                .putString("paymentHost", "http://127.0.0.1:" + StandInServer.BILLING_PORT).commit();
        ActivityController<LauncherScreen> launcher = Robolectric.buildActivity(LauncherScreen.class, start).setup();
        Intent next = waitFor(() -> shadowOf(launcher.get()).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper until the supplier gives a value (background tasks run on real threads). */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The screen shown in MainActivity's container. */
    public static Fragment screen(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the container shows a screen of that type. */
    public static <T> T waitForScreen(MainActivity main, Class<T> type) {
        return waitFor(() -> type.isInstance(screen(main)) ? type.cast(screen(main)) : null);
    }

    /** Taps the row at position as a finger would. */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Clicks the menu panel's entry of that name. */
    public static void menu(MainActivity main, String entry) {
        GridView menu = main.findViewById(R.id.menuGrid);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).equals(entry)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /** Every text on the screen, in view order, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Menu, Profile: signs in with that account and waits for the profile. */
    public static void signIn(MainActivity main, String email, String password) {
        menu(main, "Profile");
        View form = waitForScreen(main, app.screens.SignInFragment.class).getView();
        ((android.widget.EditText) form.findViewById(R.id.emailAddress)).setText(email);
        ((android.widget.EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.logIn).performClick();
        idle();
        waitForScreen(main, app.screens.Entry.class);
    }

    /** The first view of that type in the tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WebView loads nothing under Robolectric: this keeps the form the app posts to it. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Plays the WebView's part in the payment MainActivity has started (the test class needs
     * {@code @Config(shadows = AppRun.PostedWebView.class)}): opens WebViewActivity, posts the form
     * it posted, tells its page client the page has loaded and hands the page to the script
     * interface it asks for, then gives WebViewActivity's result back to MainActivity.
     */
    public static void pay(MainActivity main) throws IOException {
        ShadowActivity.IntentForResult started = waitFor(() -> shadowOf(main).getNextStartedActivityForResult());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        PostedWebView page = Shadow.extract(view);
        waitFor(() -> page.postedUrl != null || web.isFinishing());
        if (page.postedUrl != null) {
            HttpURLConnection c = (HttpURLConnection) new URL(page.postedUrl).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(page.postedData);
            }
            String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            page.getWebViewClient().onPageFinished(view, c.getURL().toString());
            if (String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:window.HTMLOUT.processHTML(")) {
                ((WebViewActivity.MyJavaScriptInterface) page.getJavascriptInterface("HTMLOUT")).processHTML("<head>" + html + "</head>");
            }
        }
        shadowOf(main).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
    }
}
