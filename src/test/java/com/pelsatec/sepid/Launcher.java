/*
 * Drives the app from standard input inside one Robolectric test, keeping its own back stack of
 * ActivityController objects because Robolectric only records the intents an activity starts. run
 * reads one command per line, act performs it on the foreground activity or its dialogs, and
 * follow then settles the looper, starts the recorded intents, destroys finished activities and
 * prints the screen. The top of stack is the foreground activity; stopped holds the activities
 * this class paused and stopped when covered, so each is resumed or torn down exactly once. Output
 * goes to a UTF-8 stream on the raw stdout descriptor, so Persian text prints intact.
 */
package com.pelsatec.sepid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import webservice.WebService;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app as Android would. It starts the web-service
 * stand-in and the manifest's launcher activity, then takes the user's actions from standard input,
 * one a line: type ID TEXT, click ID [N], back, restart, quit. After each it lets the app run until
 * its replies have arrived and prints the foreground screen. Run by JUnitCore, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
    private final Deque<ActivityController<Activity>> stack = new ArrayDeque<>();
    /**
     * Activities paused and stopped here when another covered them; follow restarts them on
     * return, and drop skips stopping them a second time.
     */
    private final Set<Activity> stopped = new HashSet<>();
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    @Test
    public void run() throws Exception {
        WebService.start();
        Host.linkDataDir();
        stack.push(Host.launch());
        follow();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        // Ends at end of input or on a line reading quit; each other line splits into at most
        // three words, so the text of a type command keeps its spaces.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] word = line.trim().split(" ", 3);
            // A failing command, such as an unknown id or a disabled view, is printed and the loop
            // goes on; follow still runs, so the printed screen stays current.
            try {
                act(word);
            } catch (Exception e) {
                out.println("! " + e);
            }
            follow();
        }
    }

    /** The showing dialogs of the foreground activity: a dialog goes with the activity that made it. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : Host.showing()) {
            Context context = dialog.getContext();
            // A dialog's context can be a wrapper around the activity, so base contexts are
            // unwrapped until an Activity or a context that is no wrapper is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Compared by identity with the top activity, so dialogs of covered activities are
            // left out.
            if (!stack.isEmpty() && context == stack.peek().get()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private void act(String[] word) throws Exception {
        // Read before acting, so back reaches the dialog that was showing when the command
        // arrived.
        List<Dialog> dialogs = dialogs();
        switch (word[0]) {
            // type without text clears the field; an id naming a view that is not a TextView
            // throws ClassCastException, which run prints.
            case "type":
                ((TextView) find(word[1], 1)).setText(word.length > 2 ? word[2] : "");
                break;
            case "click":
                // N counts matches from 1 in the order find searches; a word that is not a number
                // throws NumberFormatException.
                View view = find(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1);
                if (!view.isEnabled()) {
                    throw new IllegalStateException(word[1] + " is disabled");
                }
                view.performClick();
                break;
            case "back":
                if (dialogs.isEmpty()) {
                    // With no dialog the press goes to the activity, which may finish it so that
                    // follow drops it; an empty stack gives a NullPointerException here, printed
                    // by run.
                    stack.peek().get().onBackPressed();
                } else {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                }
                break;
            case "restart":
                // restart closes every dialog, destroys all activities top first and launches
                // again; preferences and files are kept, so a signed-in user comes back to
                // MainActivity.
                Host.showing().forEach(Dialog::dismiss);
                while (!stack.isEmpty()) {
                    drop(stack.pop());
                }
                stack.push(Host.launch());
                break;
            default:
                out.println("? type ID TEXT | click ID [N] | back | restart | quit");
        }
    }

    /** The n-th visible view with this id, in the showing dialogs first, latest first. */
    private View find(String name, int n) {
        // getIdentifier gives 0 for an unknown name, and the id != 0 test then rejects every view,
        // so the exception below is thrown.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", pkg);
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            // Adding each dialog at the front reverses the showing order: with dialogs A then B
            // shown, roots become B, A and then the activity's window.
            roots.add(0, dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(stack.peek().get().getWindow().getDecorView());
        }
        for (View root : roots) {
            for (View view : Host.visible(root)) {
                // n falls only on matches: with n = 2 the first match leaves 1 and the second
                // returns.
                if (view.getId() == id && id != 0 && --n == 0) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no view " + name + " showing");
    }

    /** Starts the activities the app asked for and drops those it finished, as the host's stack would. */
    private void follow() throws Exception {
        // Repeats until a round neither starts nor drops an activity, since a new activity may
        // start another one or finish itself while settling.
        boolean changed = true;
        while (changed) {
            Host.settle();
            changed = false;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component or for another package, such as ACTION_VIEW for a
                // file link, are printed and not followed.
                if (next.getComponent() == null || !pkg.equals(next.getComponent().getPackageName())) {
                    out.println(">> leaves the app: " + next.getAction() + " " + next.getDataString());
                    continue;
                }
                // A finishing top is not stopped here; the loop below destroys it and drop pauses
                // and stops it first.
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                    stack.peek().pause().stop();
                    stopped.add(stack.peek().get());
                }
                stack.push(Host.start(next));
                changed = true;
            }
            // Finished activities are removed at any depth, not only at the top, so one that
            // finished while covered is destroyed too.
            for (Iterator<ActivityController<Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<Activity> controller = it.next();
                if (controller.get().isFinishing()) {
                    it.remove();
                    drop(controller);
                    changed = true;
                }
            }
            // A top stopped while covered comes back through restart and resume; remove is false
            // for a top never stopped, such as one just started.
            if (!stack.isEmpty() && stopped.remove(stack.peek().get())) {
                stack.peek().restart().resume();
            }
        }
        print();
    }

    private void drop(ActivityController<Activity> controller) {
        // An activity already stopped needs only destroy, while a running one is paused and
        // stopped first; removing it also keeps destroyed activities out of stopped.
        if (!stopped.remove(controller.get())) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    private void print() {
        if (stack.isEmpty()) {
            out.println("== no activity (restart or quit)");
            return;
        }
        out.println("== " + stack.peek().get().getClass().getSimpleName());
        print(stack.peek().get().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private void print(View root) {
        for (View view : Host.visible(root)) {
            // Only TextViews with ids print, under their resource entry names, which are the names
            // the type and click commands take.
            if (view instanceof TextView && view.getId() != View.NO_ID) {
                TextView text = (TextView) view;
                // An empty field prints its hint in brackets, so input fields still show their
                // prompt.
                boolean hint = text.getText().length() == 0 && text.getHint() != null;
                out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                        + (hint ? "[" + text.getHint() + "]" : text.getText()));
            }
        }
    }
}
