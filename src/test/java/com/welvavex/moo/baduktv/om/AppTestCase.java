package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StandInServers;

/**
 * Each test starts as a new run of the app: the stand-in servers run with their data files as
 * shipped, and the app's singletons are made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    /**
     * The controller of the activity start() started last, to take it through its lifecycle.
     */
    protected static ActivityController<?> lastStarted;

    @Before
    public void startApp() throws Exception {
        StandInServers.start();
        StandInServers.app().reset();
        for (String name : new String[] { "data.DataManager", "data.HttpConnector", "data.OoyalaManager",
                "data.PreferenceManager", "dialogs.DialogManager" }) {
            Field instance = Class.forName("com.welvavex.moo.baduktv.om." + name)
                    .getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // What StartPageActivity does first, for tests that open another screen directly.
        PreferenceManager.getInstance().initialize(app);
    }

    /**
     * Ends the live screens' duplicate checks, which otherwise go on into later tests.
     */
    @After
    public void stopApp() throws Exception {
        DataManager.getInstance().setIsLogin(false);
        DataManager.getInstance().setWebIsLogin(false);
        for (Thread thread : runDuplicateChecksNow()) {
            thread.join(5000);
        }
        Thread.sleep(200);
        idle();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The live screens check for a login elsewhere every few minutes; an interrupt runs the
     * checks now. Returns the checking threads.
     */
    protected static List<Thread> runDuplicateChecksNow() {
        List<Thread> checks = duplicateChecks();
        for (Thread thread : checks) {
            thread.interrupt();
        }
        return checks;
    }

    /**
     * The live screens' duplicate-check threads now running.
     */
    protected static List<Thread> duplicateChecks() {
        List<Thread> checks = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("DuplicateCHKThread")) {
                checks.add(thread);
            }
        }
        return checks;
    }

    /**
     * Another device logs in to the account on the stand-in server.
     */
    protected static void logInElsewhere(String email, String password) throws Exception {
        HttpURLConnection otherDevice = (HttpURLConnection) new URL(StandInServers.start() + "/app/login").openConnection();
        otherDevice.setDoOutput(true);
        try (OutputStream out = otherDevice.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password).getBytes("UTF-8"));
        }
        assertTrue(otherDevice.getResponseCode() == 200);
    }

    /**
     * A touch at height y of the view, as the screen delivers it.
     */
    protected static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, as background answers arrive.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The message of the AlertDialog shown last, or null when none is showing.
     */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return (dialog == null || !dialog.isShowing()) ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected void useNetwork(int type) {
        NetworkInfo info = (type < 0) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    protected static void storeLogin(String email, String password) {
        PreferenceManager.getInstance().setMypageWebID(email);
        PreferenceManager.getInstance().setMypageWebPW(password);
    }

    /**
     * Starts the splash as the launcher does.
     */
    protected StartPageActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(StartPageActivity.class.getName().equals(launcher.getComponent().getClassName()));
        return start(StartPageActivity.class, launcher);
    }

    /**
     * Waits out the splash's fade and pause, which begin once the answers are in.
     */
    protected static void waitUntilFinishing(final Activity activity) throws Exception {
        waitFor(() -> {
            idleFor(500);
            return activity.isFinishing();
        });
    }

    /**
     * Launches the app and opens the live screen the splash goes on to.
     */
    protected WatchActivity launchToLiveScreen() throws Exception {
        StartPageActivity splash = launch();
        waitUntilFinishing(splash);
        return startNext(splash, WatchActivity.class);
    }

    /**
     * Calls a JavaScript bridge the screen registered on its WebView, as its page would.
     */
    protected static void callPage(WebView webView, String bridge, String method, String arg) throws Exception {
        Object object = shadowOf(webView).getJavascriptInterface(bridge);
        Method call = object.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(object, arg);
        idle();
    }

    /**
     * The page follows a link or a redirect to the URL: the screen's WebViewClient decides.
     */
    protected static void followLink(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /**
     * The page has loaded the URL: the screen's WebViewClient hears of it.
     */
    protected static void pageFinished(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        lastStarted = controller;
        return controller.setup().get();
    }

    /**
     * Starts the activity the given one asked for, as the system would.
     */
    protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null && cls.getName().equals(next.getComponent().getClassName()));
        return start(cls, next);
    }
}
