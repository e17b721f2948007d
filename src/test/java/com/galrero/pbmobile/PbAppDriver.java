/*
 * Static helpers that step a Robolectric-run app the way a user would. pump advances the main
 * looper in step with wall-clock time, so work posted by background threads and delayed messages
 * run, and the other helpers build on it. launch opens the launcher and clicks through the privacy
 * dialog. follow polls the started-activity queue until an intent for the wanted class appears,
 * then builds that activity with open; startToMain chains launch and follow. first and
 * visibleTexts walk a view tree depth first, and every helper touches the main looper from the
 * test thread.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbPrivacyPoliciesDialog;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, under Robolectric: the manifest's Application has started it; this
 * opens the launcher, answers the dialogs and follows the activities the app starts, while the stand-in
 * engines answer on their own threads.
 */
public final class PbAppDriver {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private PbAppDriver() {
    }

    /**
     * Runs the main looper, letting the engine threads answer, until the condition holds or time runs out.
     * The looper's clock moves with real time, so the app's delayed messages and timers run as on a device.
     */
    public static boolean pump(BooleanSupplier until, long timeoutMs) {
        // Keeps the deadline and the time of the last idle; each pass idles the looper only for
        // the real time since the previous pass, so the looper clock never runs ahead of the wall
        // clock.
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Example: if 23 ms passed since the last pass, the looper clock advances 23 ms and
            // runs every message due in that window; the first pass idles for about 0 ms, which
            // still runs messages already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // The condition is tested after each idle and before the deadline, so at least one
            // idle always runs even with a zero timeout, and a condition already true returns at
            // once.
            if (until.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 20 ms sleep gives the other threads time to post their answers to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure rather than swallowing the
                // interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void pump(long ms) {
        // The condition never holds, so this idles the looper for ms of real time; with 0 it runs
        // one idle pass over what is already due.
        pump(() -> false, ms);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off the shadow application's queue, so an intent read here is
        // not returned again.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates and shows the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Loads the class named by the intent's component; an intent with no component fails
            // here with a NullPointerException.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the returned activity
            // is already showing.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity of the given class and opens it. */
    public static <T extends Activity> T follow(Class<T> cls, long timeoutMs) {
        final Intent[] found = new Intent[1];
        pump(() -> {
            Intent i;
            // Drains the queue: intents for other classes are read and dropped, so after a follow
            // they are no longer queued for anyone else.
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        // Returns null on timeout instead of throwing; PbAppStart loops on that.
        return found[0] == null ? null : open(found[0]);
    }

    /** The launcher, with the first-start privacy dialog agreed to. */
    public static PbStartupActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, launcher).setup().get();
        // Waits up to 5 s for a showing privacy dialog; if none appears, the launcher is returned
        // with nothing clicked.
        if (pump(() -> ShadowDialog.getLatestDialog() instanceof PbPrivacyPoliciesDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000)) {
            Dialog privacy = ShadowDialog.getLatestDialog();
            View agree = privacy.findViewById(R.id.btn_agree);
            View next = privacy.findViewById(R.id.next_page);
            // Pages forward until the agree button shows, at most 10 clicks, idling after each so
            // the page change takes effect; it stops early if the next button hides.
            for (int i = 0; i < 10 && !agree.isShown() && next.isShown(); i++) {
                next.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Clicked even when the loop ran out of tries without the button showing.
            agree.performClick();
        }
        return startup;
    }

    /** Starts the app from its launcher to the main screen, against the stand-in engines. */
    public static PbFirstMainActivity startToMain() {
        launch();
        // Allows up to 90 s for the app to start the main activity; returns null if it never does.
        return follow(PbFirstMainActivity.class, 90000);
    }

    /** The first view of the tree under root (depth first, root included) that matches, or null. */
    public static View first(View root, java.util.function.Predicate<View> match) {
        // A null root yields null, and the root is tested before its children, so a matching
        // container wins over matching children.
        if (root == null || match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = first(((ViewGroup) root).getChildAt(i), match);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on a view tree. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree adds
        // nothing.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Text is trimmed and blank text skipped, so the list holds only non-empty strings in
            // tree order.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
