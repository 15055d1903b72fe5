/*
 * Shared helpers for the Robolectric tests and Launcher: starting activities from intents, running
 * the main looper until no progress dialog remains, and finding showing dialogs and visible views.
 * showing, lastDialog and dialogSays all work from Robolectric's record of shown dialogs, filtered
 * to those still showing. Callers start or launch an activity first, call settle after any action
 * that sends a request, and only then inspect the dialogs.
 */
package com.pelsatec.sepid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The part of Android's that Robolectric leaves to the tests and the start. */
final class Host {

    private Host() {
    }

    /** Makes the app's data folder stand where Android keeps it, as Function.Sign_out expects. */
    static void linkDataDir() throws Exception {
        // The link path is this package's fixed Android data path; its parent folders are made
        // first and any old link is deleted, because createSymbolicLink fails when the path
        // already exists.
        Path link = Paths.get("/data/data/com.pelsatec.sepid");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent names its activity class explicitly, which start needs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the intent's component name, so the intent must be explicit; an
        // intent without a component fails here with a NullPointerException.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so it is on screen
        // when returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until no progress dialog waits for a reply, ten seconds at most. */
    static void settle() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The ten-second cap is wall-clock time, so a reply that never comes ends the wait instead
        // of hanging the test.
        long end = System.currentTimeMillis() + 10_000;
        // At least one round always runs, so messages already queued are handled even when no
        // progress dialog shows.
        do {
            // poll waits up to 50 ms for messages posted from other threads, such as network
            // replies, and idleFor then moves the paused looper's clock 50 ms on, running delayed
            // messages that fall due.
            looper.poll(50);
            looper.idleFor(Duration.ofMillis(50));
        } while (waiting() && System.currentTimeMillis() < end);
    }

    private static boolean waiting() {
        for (Dialog dialog : showing()) {
            // Only a SweetAlertDialog of PROGRESS_TYPE counts as waiting; any other dialog, such
            // as an error message, lets settle return.
            if (dialog instanceof SweetAlertDialog && ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE) {
                return true;
            }
        }
        return false;
    }

    /** The dialogs showing now, the latest last. */
    static List<Dialog> showing() {
        List<Dialog> dialogs = new ArrayList<>();
        // The shadow's list keeps dialogs after they close, so isShowing filters them; the order
        // stays the order in which they were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The window of the dialog shown last. */
    static View lastDialog() {
        List<Dialog> dialogs = showing();
        // Throws when no dialog is showing; the decor view lets callers find the dialog's buttons
        // by the library's ids.
        return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    /** The visible views under root, in layout order. */
    static List<View> visible(View root) {
        List<View> views = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are not visited; each
        // view is listed before its children, depth first.
        if (root.getVisibility() == View.VISIBLE) {
            views.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(visible(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return views;
    }

    /** Whether a showing dialog has a view with this text. */
    static boolean dialogSays(String text) {
        for (Dialog dialog : showing()) {
            for (View view : visible(dialog.getWindow().getDecorView())) {
                // Matches the whole text exactly, and only in visible TextViews of the showing
                // dialogs.
                if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
