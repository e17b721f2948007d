/*
 * Holds the current theme's colours in a map built from the theme config, and hands out colours,
 * colour state lists and drawables for views. init must run first: it stores the application
 * context, reads the config and picks the saved theme. Before that, every colour is the gray
 * fallback and drawable lookups return nothing. loadThemeConfig and applyTheme are always called
 * in that order, and changeTheme rebuilds the colour map before broadcasting so that receivers
 * read the new colours.
 */
package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours and themed drawables of the app. The two themes ("Theme_White", "Theme_Black") and their
 * colour ids ("c_1_6" ...) come from the theme config PbTheme.json of the config tree; the user's
 * choice is kept in the preferences. Themed drawables are looked up by resource name, the black
 * theme preferring the "<name>_black" variant. Changing the theme tells the pages through the local
 * broadcast ACTION_CHANGE_THEME.
 */
public class PbThemeManager {
    private static final String TAG = "PbThemeManager";
    public static final String ACTION_CHANGE_THEME = "com.galrero.pbmobile.action.CHANGE_THEME";
    public static final String THEME_WHITE = "Theme_White";
    public static final String THEME_BLACK = "Theme_Black";
    public static final String THEME_CONFIG_FILE = "PbTheme.json";
    private static final String PREF_FILE = "MySettingConfig";
    private static final String PREF_KEY_THEME = "pref_key_theme_id";

    private static final String UP_COLOR = "c_1_12";
    private static final String DOWN_COLOR = "c_1_13";
    private static final String EQUAL_COLOR = "c_1_14";
    private static final String GENERAL_TEXT_COLOR = "c_1_6";
    private static final String NO_DATA_COLOR = "c_1_7";
    private static final String HIGHLIGHT_COLOR = "c_1_1";
    private static final String STATUS_BAR_COLOR = "c_24_6";

    /**
     * Lazily created singleton shared by the whole app; all the state below belongs to it.
     */
    private static PbThemeManager instance;

    /**
     * Application context set by init. It is null until then, which makes checkUpgrade and
     * drawable lookups do nothing.
     */
    private Context mContext;
    /**
     * Parsed theme config; it is kept from the last successful read when a later read fails.
     */
    private JSONObject mThemeConfig;
    private String mThemeId = THEME_WHITE;
    /**
     * Maps colour id to ARGB value for the current theme only; applyTheme rebuilds it from
     * scratch.
     */
    private final Map<String, Integer> mColors = new HashMap<String, Integer>();
    /**
     * Returned for any id not in mColors. It follows c_1_6 of the current theme when that entry
     * exists.
     */
    private int mFallbackColor = Color.GRAY;
    /**
     * Read from the theme's KlineHollow entry; false unless that entry is a JSON true.
     */
    private boolean mKlineHollow;

    private PbThemeManager() {
    }

    /**
     * Synchronized so two threads can't create two instances; the other methods are not
     * synchronized.
     */
    public static synchronized PbThemeManager getInstance() {
        if (instance == null) {
            instance = new PbThemeManager();
        }
        return instance;
    }

    /** Reads the theme config and takes the theme the user chose last (else the config's default). */
    public void init(Application app) {
        mContext = app.getApplicationContext();
        loadThemeConfig();
        // The config's "default" entry is used only when the user has never saved a theme.
        String defaultTheme = mThemeConfig != null && mThemeConfig.getAsString("default") != null
                ? mThemeConfig.getAsString("default") : THEME_WHITE;
        mThemeId = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY_THEME, defaultTheme);
        applyTheme();
    }

    /** After the resources were updated: the theme config is read again. */
    public void checkUpgrade() {
        if (mContext == null) {
            return;
        }
        loadThemeConfig();
        applyTheme();
    }

    private void loadThemeConfig() {
        // The file comes from the config directory of PbGlobalData, so checkUpgrade reads the same
        // path again after resources are updated.
        String text = new PbFileService(mContext).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(THEME_CONFIG_FILE));
        // An unreadable file, or text that is not a JSON object, is logged and leaves mThemeConfig
        // unchanged.
        Object parsed = text != null ? JSONValue.parse(text) : null;
        if (parsed instanceof JSONObject) {
            mThemeConfig = (JSONObject) parsed;
        } else {
            PbLog.e(TAG, "no theme config " + THEME_CONFIG_FILE);
        }
    }

    private void applyTheme() {
        // Clearing first means an unknown theme id leaves no colours at all, so every lookup falls
        // back. In that case mKlineHollow and mFallbackColor keep their previous values.
        mColors.clear();
        Object theme = mThemeConfig != null ? mThemeConfig.get(mThemeId) : null;
        if (!(theme instanceof JSONObject)) {
            return;
        }
        JSONObject themeJson = (JSONObject) theme;
        Object hollow = themeJson.get("KlineHollow");
        mKlineHollow = hollow instanceof Boolean && (Boolean) hollow;
        Object colors = themeJson.get("colors");
        if (colors instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) colors).entrySet()) {
                try {
                    // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". A value it
                    // rejects is logged and that id is left out, so the id later gets the fallback
                    // colour.
                    mColors.put(e.getKey(), Color.parseColor(String.valueOf(e.getValue())));
                } catch (IllegalArgumentException ex) {
                    PbLog.e(TAG, "bad colour " + e.getKey() + "=" + e.getValue());
                }
            }
        }
        Integer general = mColors.get(GENERAL_TEXT_COLOR);
        // Recomputed for each theme. For example, c_1_6 "#333333" makes every missing id draw in
        // that grey.
        mFallbackColor = general != null ? general : Color.GRAY;
    }

    public String getCurrentThemeId() {
        return mThemeId;
    }

    public boolean isBlackTheme() {
        return THEME_BLACK.equals(mThemeId);
    }

    /** Switches to the theme, keeps the choice and tells the pages. */
    public void changeTheme(String themeId) {
        // Selecting the current theme again does nothing: no save, no rebuild and no broadcast.
        if (themeId == null || themeId.equals(mThemeId)) {
            return;
        }
        mThemeId = themeId;
        // The id is saved even when the config has no such theme; applyTheme then leaves the
        // colour map empty.
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY_THEME, themeId);
        applyTheme();
        if (mContext != null) {
            // Sent only after applyTheme, so receivers that recolour read the new values. Without
            // a context, nothing is sent.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_CHANGE_THEME));
        }
    }

    // ---------------------------------------------------------------- colours

    /** The colour of an id of the current theme; an unknown id gives the general text colour. */
    public int getColorById(String colorId) {
        Integer color = colorId != null ? mColors.get(colorId) : null;
        if (color == null) {
            // Logs only when some theme is loaded, so lookups before init or with a missing config
            // stay quiet.
            if (!mColors.isEmpty()) {
                PbLog.e(TAG, "no colour " + colorId + " in " + mThemeId);
            }
            return mFallbackColor;
        }
        return color;
    }

    public int getUpColor() {
        return getColorById(UP_COLOR);
    }

    public int getDownColor() {
        return getColorById(DOWN_COLOR);
    }

    public int getEqualColor() {
        return getColorById(EQUAL_COLOR);
    }

    public int getGeneralTextColor() {
        return getColorById(GENERAL_TEXT_COLOR);
    }

    public int getNoDataColor() {
        return getColorById(NO_DATA_COLOR);
    }

    public int getDefaultStatusBarAndNavBarColor() {
        return getColorById(STATUS_BAR_COLOR);
    }

    public boolean isKlineHollow() {
        return mKlineHollow;
    }

    /** Text colours of checkable items: highlighted when checked or selected. */
    public ColorStateList createColorStateList() {
        int highlight = getColorById(HIGHLIGHT_COLOR);
        // The first matching state set wins, so the empty set must come last as the default. A
        // checked or selected item gets c_1_1.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}},
                new int[]{highlight, highlight, getGeneralTextColor()});
    }

    /** Colours the text by the id and keeps the id on the view, for PbViewTools.traversalViewTheme. */
    public void setTextColor(TextView view, String colorId) {
        if (view != null) {
            view.setTextColor(getColorById(colorId));
            // The id is stored rather than the colour, so a later pass can resolve it again in
            // whatever theme is then current.
            view.setTag(R.id.pb_theme_text_color, colorId);
        }
    }

    public void setTextViewsColor(String colorId, TextView... views) {
        for (TextView view : views) {
            setTextColor(view, colorId);
        }
    }

    /** Colours the background by the id and keeps the id on the view, as setTextColor. */
    public void setBackgroundColor(View view, String colorId) {
        if (view != null) {
            view.setBackgroundColor(getColorById(colorId));
            view.setTag(R.id.pb_theme_bg_color, colorId);
        }
    }

    public void setTextColorByResIdWithPbColorId(View root, int viewId, String colorId) {
        if (root != null) {
            View view = root.findViewById(viewId);
            // Views that are not TextViews, and ids that are not found, are skipped silently.
            if (view instanceof TextView) {
                setTextColor((TextView) view, colorId);
            }
        }
    }

    public void setTextColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        if (activity != null) {
            View view = activity.findViewById(viewId);
            if (view instanceof TextView) {
                setTextColor((TextView) view, colorId);
            }
        }
    }

    public void setBackgroundColorByResIdWithPbColorId(View root, int viewId, String colorId) {
        if (root != null) {
            // findViewById may return null, which setBackgroundColor ignores.
            setBackgroundColor(root.findViewById(viewId), colorId);
        }
    }

    public void setBackgroundColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        if (activity != null) {
            setBackgroundColor(activity.findViewById(viewId), colorId);
        }
    }

    public void setEditTextHintColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        View view = activity != null ? activity.findViewById(viewId) : null;
        // Only the hint colour changes, and no tag is set on the view, unlike setTextColor.
        if (view instanceof EditText) {
            ((EditText) view).setHintTextColor(getColorById(colorId));
        }
    }

    /** Dark status-bar icons on a light status bar, light ones otherwise. */
    public void fitSystemBarBackColor(Activity activity) {
        // The light-status-bar flag exists from API 23, so older devices are left unchanged.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Other system-UI flags are kept; only the light-status-bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        int barColor = getDefaultStatusBarAndNavBarColor();
        // Perceived brightness from 0 to 1, with weights 0.299, 0.587 and 0.114. White gives 1.0
        // and sets the light-bar flag for dark icons. #808080 gives about 0.50 and clears the flag
        // for light icons.
        double luminance = (0.299 * Color.red(barColor) + 0.587 * Color.green(barColor) + 0.114 * Color.blue(barColor)) / 255;
        if (luminance > 0.6) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    // ---------------------------------------------------------------- drawables

    /** Pressed items show the second colour. */
    public Drawable createStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the empty state set, because the empty set matches
        // every state and would otherwise always win.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    public Drawable createStateListDrawable() {
        // Default pair: c_4_1 normally, c_4_8 while pressed.
        return createStateListDrawable(getColorById("c_4_1"), getColorById("c_4_8"));
    }

    /** A rectangle filled with one colour and framed with another, the frame strokeWidth pixels wide. */
    public ShapeDrawable createBackgroundRectShape(int strokeWidth, String fillColorId, String strokeColorId) {
        return new FilledShapeDrawable(new RectShape(), getColorById(fillColorId), getColorById(strokeColorId), strokeWidth);
    }

    public ShapeDrawable createBackgroundRectShape() {
        // Default: a 1-pixel c_4_12 frame around a c_4_1 fill.
        return createBackgroundRectShape(1, "c_4_1", "c_4_12");
    }

    public ShapeDrawable createBackgroundRoundRectShape(String fillColorId, String strokeColorId) {
        // Corners of 4 dp in pixels, for example 8 px at density 2; a fixed 8 px before init.
        float radius = mContext != null ? 4 * mContext.getResources().getDisplayMetrics().density : 8;
        // RoundRectShape takes x and y radii for each of the four corners, hence eight values.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // The frame is fixed at 2 pixels here.
        return new FilledShapeDrawable(new RoundRectShape(radii, null, null), getColorById(fillColorId), getColorById(strokeColorId), 2);
    }

    /**
     * Draws the shape twice with the same paint, first filled and then outlined, so the frame lies
     * over the edge of the fill.
     */
    private static class FilledShapeDrawable extends ShapeDrawable {
        private final int mFill;
        private final int mStroke;
        private final int mStrokeWidth;

        FilledShapeDrawable(Shape shape, int fill, int stroke, int strokeWidth) {
            super(shape);
            mFill = fill;
            mStroke = stroke;
            mStrokeWidth = strokeWidth;
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mFill);
            shape.draw(canvas, paint);
            // A zero or negative width draws the fill alone.
            if (mStrokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mStrokeWidth);
                paint.setColor(mStroke);
                shape.draw(canvas, paint);
            }
        }
    }

    /** The drawable of that name for the current theme (the black theme tries "<name>_black" first). */
    public Drawable getDrawableByResourceId(String name) {
        int id = drawableIdOf(name);
        // mContext is not null here, because drawableIdOf returns 0 without it.
        // getResources().getDrawable(int, Theme) needs API 21.
        return id != 0 ? mContext.getResources().getDrawable(id, null) : null;
    }

    private int drawableIdOf(String name) {
        if (mContext == null || name == null) {
            return 0;
        }
        String pkg = mContext.getPackageName();
        int id = 0;
        // For example, "btn_bg" in the black theme tries "btn_bg_black" first; a name already
        // ending in "_black" is looked up as given.
        if (isBlackTheme() && !name.endsWith("_black")) {
            id = mContext.getResources().getIdentifier(name + "_black", "drawable", pkg);
        }
        // getIdentifier returns 0 when no drawable has that name, and that 0 is what triggers the
        // fallback to the plain name.
        if (id == 0) {
            id = mContext.getResources().getIdentifier(name, "drawable", pkg);
        }
        if (id == 0) {
            PbLog.e(TAG, "no drawable " + name);
        }
        return id;
    }

    public void setImageResource(ImageView view, String name) {
        int id = drawableIdOf(name);
        // When no drawable is found, the view keeps its current image; setBackgroundResource
        // behaves the same way.
        if (view != null && id != 0) {
            view.setImageResource(id);
        }
    }

    public void setBackgroundResource(View view, String name) {
        int id = drawableIdOf(name);
        if (view != null && id != 0) {
            view.setBackgroundResource(id);
        }
    }
}
