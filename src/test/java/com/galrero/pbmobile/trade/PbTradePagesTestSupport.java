/*
 * Static steps shared by the trade tool page tests. It opens pages by id through PbUIManager and
 * follows the activity they start. It pumps the main looper with its clock moving on, and starts
 * the cloud-trade server on port 18080, retrying while the port is busy. It sends signed requests
 * to the cloud-trade service, and finds and clicks views by text, including in the latest dialog.
 * The view search is a depth-first walk shared by views() and click().
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests of the trade tool pages (combined strategy, lock, fingerprint, phone, cloud, info). */
public final class PbTradePagesTestSupport {

    /**
     * Only static helpers are offered; no instances are made.
     */
    private PbTradePagesTestSupport() {
    }

    /** Opens a page by its id from an activity, as the app's menus do, and follows the activity it starts. */
    public static <T extends Activity> T openPage(int pageId, Activity from, Intent intent, Class<T> cls) {
        // A null intent becomes an empty one, so pages always get an Intent.
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent == null ? new Intent() : intent, false));
        // Returns the started activity of the given class, waiting up to 5000 ms.
        return PbAppDriver.follow(cls, 5000);
    }

    /**
     * Like PbAppDriver.pump, but the main looper's clock moves on too (50 ms a round), so what pages
     * post with a delay runs while the engines answer.
     */
    public static boolean pumpClock(BooleanSupplier until, long timeoutMs) {
        // Each round first advances the main looper by 50 ms, then checks the condition. The
        // result is pump's, so false means the timeout passed.
        return PbAppDriver.pump(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return until.getAsBoolean();
        }, timeoutMs);
    }

    /** The cloud-trade stand-in on the port the app's CloudTradeUrl names (waits while another test holds it). */
    public static PbStubCloudTradeServer startCloudServer() throws InterruptedException {
        // A busy port is retried every 200 ms for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return PbStubCloudTradeServer.start(18080);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    // After the deadline, the last bind failure becomes the cause.
                    throw new IllegalStateException("port 18080 stays busy", e);
                }
                Thread.sleep(200);
            }
        }
    }

    /** A request to the cloud-trade service as the app's registered user (as its H5 pages make them); the reply's data. */
    public static JSONObject cloudCall(String method, String path, JSONObject body) throws IOException {
        PbGlobalData g = PbGlobalData.getInstance();
        // No slash is added after the base URL, so getCloudTradeUrl must end with one.
        HttpURLConnection c = (HttpURLConnection) new URL(g.getCloudTradeUrl() + "android/" + g.getJGID() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // The user id and token go in the uid and sid headers.
        c.setRequestProperty("uid", String.valueOf(g.getCloudCertifyUserId()));
        c.setRequestProperty("sid", g.getCloudCertifyToken());
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // The body is always sent as UTF-8 JSON.
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A reply whose code is not 0 becomes an IOException carrying the reply's msg. The
            // code must be a JSON number.
            if (((Number) reply.get("code")).intValue() != 0) {
                throw new IOException(reply.getAsString("msg"));
            }
            // Only the reply's data object is returned. It may be null when the reply has none.
            return (JSONObject) reply.get("data");
        }
    }

    /** The views of a type in a tree, in layout order. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        // Walks the tree depth first, adding each parent before its children.
        List<V> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Clicks the shown view whose text is the given one. */
    public static void click(View root, String text) {
        // Buttons are TextViews too, so they are matched. The first shown view whose whole text
        // equals the given text wins.
        for (TextView v : views(root, TextView.class)) {
            if (v.isShown() && text.contentEquals(v.getText())) {
                v.performClick();
                // The short pump lets the click's immediate effects run before the caller
                // continues.
                PbAppDriver.pump(50);
                return;
            }
        }
        // The error lists every visible text, to show what was on screen.
        throw new AssertionError("no view shows \"" + text + "\": " + PbAppDriver.visibleTexts(root));
    }

    /** Clicks a text in the dialog shown last. */
    public static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog is null or already dismissed; an older dialog is never
        // searched.
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        click(d.getWindow().getDecorView(), text);
    }
}
