/*
 * Helpers that let Robolectric tests drive the app's start the way a user does. They read the
 * texts of the latest showing dialog, click views found by their exact text, and wait for the
 * activities the app asks to start. All waiting goes through PbAppDriver.pump with a condition and
 * a time limit. startMainControlled chains these steps: it builds the splash, answers the privacy
 * dialog, waits for the main screen's intent, tears the splash down and returns the main screen's
 * controller. As the callers' drain loops show, each PbAppDriver.nextStarted call moves past one
 * started intent, so a wait here uses up the starts it skips.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbPrivacyPoliciesDialog;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.uimanager.data.encryption.PbEncryption;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the start-and-shell tests: the dialogs the app shows, read and answered as a user does. */
public final class PbStartTestSupport {

    private PbStartTestSupport() {
    }

    /** The texts of the latest dialog while it shows, else an empty list. */
    public static List<String> dialogTexts() {
        // getLatestDialog can still return a dialog that has been dismissed, so its showing state
        // is checked too.
        Dialog d = ShadowDialog.getLatestDialog();
        // A closed dialog gives an empty list rather than its old texts, so waitDialogWith keeps
        // waiting instead of matching text that is no longer on screen.
        if (d == null || !d.isShowing()) {
            return Collections.emptyList();
        }
        return PbAppDriver.visibleTexts(d.getWindow().getDecorView());
    }

    /** Waits until a showing dialog has a text containing the given part. */
    public static boolean waitDialogWith(String part, long ms) {
        // The part is searched for in the "|"-joined texts, so it usually matches inside one text.
        // The result is true once it appears, or false when ms run out.
        return PbAppDriver.pump(() -> join(dialogTexts()).contains(part), ms);
    }

    /** Clicks the view of the latest dialog that shows exactly this text. */
    public static void clickInDialog(String text) {
        // Needs a dialog to have been shown already; the click goes to the latest one even if
        // another window is on top.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with this text (a list row through its list, as a tap does). */
    public static void clickText(View root, String text) {
        // find walks the views breadth-first, so the match nearest the root wins when two views
        // show the same text.
        View v = find(root, text);
        if (v == null) {
            // The message lists what is visible, so a failing test shows what was on screen
            // instead of the wanted text.
            throw new AssertionError("no \"" + text + "\" in " + PbAppDriver.visibleTexts(root));
        }
        // A row's own performClick does not reach the list's OnItemClickListener. performItemClick
        // with the row's position and id does, as a real tap would.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        // A zero-length pump lets the work posted by the click run before the caller inspects the
        // screen.
        PbAppDriver.pump(0);
    }

    /** The next activity the app asked to start, or null when none comes in time. */
    public static Intent nextStart(long ms) {
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        // Each poll pulls the next started intent; the first non-null one ends the wait and stays
        // in found[0].
        PbAppDriver.pump(() -> (found[0] = PbAppDriver.nextStarted()) != null, ms);
        return found[0];
    }

    /** Like PbAppDriver.follow, with the main looper's clock moving on while it waits. */
    public static <T extends Activity> T follow(Class<T> cls, long ms) {
        // The deadline is wall-clock time. Each nextStart call gets only what remains, so the
        // whole search never runs past ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent i = nextStart(end - System.currentTimeMillis());
            // Starts of other classes are passed over and lost. The loop keeps waiting until the
            // wanted class shows up or time runs out, which returns null.
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                return PbAppDriver.open(i);
            }
        }
        return null;
    }

    /** Opens the started activity with its controller, so a test can move it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> control(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name. The unchecked cast holds only if the
        // caller's T is that class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // page is fully on screen when returned.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Starts the app from its launcher to the main screen like PbAppDriver.startToMain, but keeps the main
     * screen's controller and stops the splash once it has finished, so only the main screen is started.
     */
    public static ActivityController<PbFirstMainActivity> startMainControlled() throws ClassNotFoundException {
        // An ACTION_MAIN, CATEGORY_LAUNCHER intent starts the splash as the home screen would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<PbStartupActivity> splash = Robolectric.buildActivity(PbStartupActivity.class, launcher).setup();
        // The privacy dialog has to be answered before the app moves on to the main screen.
        answerPrivacy("同意");
        Intent main = null;
        // Polls in one-second steps for up to sixty seconds. Starts of any other class are
        // skipped.
        long end = System.currentTimeMillis() + 60000;
        while (main == null && System.currentTimeMillis() < end) {
            Intent i = nextStart(1000);
            if (i != null && PbFirstMainActivity.class.getName().equals(i.getComponent().getClassName())) {
                main = i;
            }
        }
        // The splash is destroyed only after the main intent has been seen, so it cannot start
        // anything more. Only the main screen, built by control, is left running.
        splash.pause().stop().destroy();
        return control(main);
    }

    /** An HQ account saved as the HQ login page keeps it, for the start to log in with. */
    public static void saveHqAccount(String account, String password) {
        PbEncryption enc = new PbEncryption(PbAppDriver.app());
        // Account and password go under separate keys of the same preference file, each encrypted
        // on its own with encryptAES.
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddressaccount", enc.encryptAES(account));
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddresspassword", enc.encryptAES(password));
    }

    /** Waits for the privacy dialog, pages forward until the buttons show and clicks the given one. */
    public static void answerPrivacy(String button) {
        // Waits up to five seconds for the latest dialog to be the privacy dialog and to be
        // showing.
        if (!PbAppDriver.pump(() -> ShadowDialog.getLatestDialog() instanceof PbPrivacyPoliciesDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000)) {
            throw new AssertionError("no privacy dialog");
        }
        // Pages forward at most ten times. The button must match a whole text exactly; if it is
        // still missing, the click below fails and lists the texts it found.
        for (int i = 0; i < 10 && !dialogTexts().contains(button); i++) {
            clickInDialog("下一页");
        }
        clickInDialog(button);
    }

    /**
     * Joins with "|" so a list can be searched as one string and printed in failure messages.
     */
    public static String join(List<String> texts) {
        return String.join("|", texts);
    }

    /**
     * The list doubles as a queue that grows while the index walks it, giving a breadth-first
     * search. Only shown TextViews, including Buttons, match, on their trimmed text. Returns null
     * when none matches.
     */
    private static View find(View root, String text) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
                return v;
            }
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int c = 0; c < g.getChildCount(); c++) {
                    all.add(g.getChildAt(c));
                }
            }
        }
        return null;
    }
}
