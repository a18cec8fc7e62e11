/*
 * Tests the update offer. Before each test, StubServers.offerUpdate is set and a SecurityManager
 * is installed that turns System.exit into a SecurityException, so the app's exit shows up as a
 * message such as "exit 0" instead of ending the JVM. Accepting the offer must show a
 * DownloadProgressDialog with a CircleProgressBar, then exit with status 0 after starting an
 * install intent for app.apk. Declining also exits with status 0. A screen finished before the
 * answer gets no dialog. A download sent with chunked encoding must be saved whole.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.ad.service.ApkDownloadTask;
import com.bririrex.ad.view.CircleProgressBar;
import com.bririrex.ad.view.DownloadProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;

import stubs.servers.StubServers;

/** An offered update asks; accept downloads and installs, decline ends the process. */
@SuppressWarnings("removal")
public class UpdateTest extends AppTestBase {

    /** Turns System.exit into an exception that names the status. */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, which is what exitAttempt returns and the tests
            // compare with "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void offer() {
        StubServers.offerUpdate = true;
        System.setSecurityManager(new NoExit());
    }

    @After
    public void restore() {
        // Removes the manager before the next test, so later code can exit normally again.
        System.setSecurityManager(null);
        StubServers.offerUpdate = false;
    }

    private static AlertDialog updateDialog() {
        launchMain(); // the splash is gone before the answer: the dialog opens over MainActivity
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Runs the looper until the program tries to exit; returns the exit message. */
    private static String exitAttempt() {
        try {
            // The condition never holds, so the looper keeps running until checkExit throws out of
            // the app's exit call. If waitFor returns instead, null comes back and the caller's
            // assertion fails.
            waitFor("exit", () -> false);
        } catch (SecurityException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void acceptDownloadsWithProgressThenInstalls() {
        AlertDialog dialog = updateDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs one main-looper task at a time and stops as soon as the latest dialog is the
        // download progress dialog.
        while (!(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress view must be the first child of the dialog's content frame.
        assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof CircleProgressBar);
        assertEquals("exit 0", exitAttempt());
        // The progress dialog is dismissed by the time the app exits.
        assertFalse(progress.isShowing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a file path. The saved file must be named app.apk and hold more than
        // 4096 bytes.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().equals("app.apk") && apk.length() > 4096);
    }

    @Test
    public void noDialogOverAScreenThatIsGone() {
        // The splash is finished at once, and real time then runs for 1.5 s so the version answer
        // can arrive with no screen left to show a dialog on.
        launch().get().finish();
        long end = System.currentTimeMillis() + 1500;
        waitFor("version answer", () -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A download answered without a length (chunked) is still complete. */
    @Test
    public void chunkedDownloadInstalls() throws Exception {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[10000]);
            ex.close();
        });
        server.start();
        try {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            // The download runs directly, without the update dialog, and still ends with the
            // install and an exit.
            new ApkDownloadTask(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk").execute();
            assertEquals("exit 0", exitAttempt());
            File apk = new File(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
            // All 10000 bytes written by the server must be in the saved file.
            assertEquals(10000, apk.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void declineEndsTheProcess() {
        AlertDialog dialog = updateDialog();
        // The decline button is hidden, yet performClick still runs its handler.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("exit 0", exitAttempt());
    }
}
