package com.ly.unity.slm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.StubServers;

/** Starts the stand-in servers and plays the device: launches activities as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServers() {
        StubServers.start();
        UnityPlayer.messages.clear();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Methods sent to the game so far. */
    public static List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            methods.add(m[1]);
        }
        return methods;
    }

    public static String[] waitForUnity(String method) {
        waitFor(method, () -> unityMethods().contains(method));
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals(method)) {
                return m;
            }
        }
        return null;
    }

    /** Launches the app from its launcher activity, as Android does. */
    public static ActivityController<SplashActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Opens the activity that the given one started, of the expected class. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        return openController(from, expected).get();
    }

    /** Like open, but hands back the controller (to drive the activity's lifecycle). */
    public static <T extends Activity> ActivityController<T> openController(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Installs the app as the djuc channel build: its channel file in the APK's META-INF. */
    public static void installDjuc() {
        Application app = RuntimeEnvironment.getApplication();
        String apk = System.getProperty("stubs.djucApk");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk;
        app.getApplicationInfo().sourceDir = apk;
    }

    /** Launches the app and opens MainActivity (debug off: the splash fails at once). */
    public static MainActivity launchMain() {
        SplashActivity splash = launch().get();
        MainActivity main = open(splash, MainActivity.class);
        run(100);
        return main;
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) {
            v = activity.findViewById(id);
        }
        assertNotNull(idName, v);
        return v;
    }

    public static void tap(Activity activity, String idName) {
        view(activity, idName).performClick();
        run(50);
    }

    public static void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
    }
}
