/*
 * Picks status-bar tints and text and background colours for quote screens, based on price
 * differences in a PbStockRecord. The instance lazily creates one PbSystemBarTintManager for the
 * Activity on the first tint call, and every tint setter goes through it. The exception is
 * setStatusBarTintColor, which writes straight to the Window. The colour helpers compute a signed
 * difference from HQRecord fields, and one of the comparators maps its sign to a theme colour id.
 */
package com.galrero.pbmobile.systembartint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbSystemBarEngine {
    /**
     * The same object as context, cast once in the constructor; the window flags and the tint
     * manager are both built from it.
     */
    private Activity activity;
    private Context context;
    /**
     * Null until initTintManager first runs; after that it is reused for the object's lifetime.
     */
    private PbSystemBarTintManager tintManager;

    /**
     * Pixel height cached by loadStatusBarHeight; it stays 0 if the platform dimen is not found.
     */
    private int statusBarHeight;

    public PbSystemBarEngine(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException at construction.
        activity = (Activity) context;
    }

    public void setDetailStatusBarTint(PbStockRecord stockRecord, int fieldId) {
        initTintManager();

        applyDetailStatusBarTint(stockRecord, fieldId);
    }

    public
    void setDetailStatusBarTint(int tintColor) {
        initTintManager();
        tintManager.setStatusBarTintColor(tintColor);
    }

    private void applyDetailStatusBarTint(PbStockRecord stockRecord, int fieldId) {
        int tintColor = getColorByFieldBcgTinner(stockRecord, fieldId);
        tintManager.setStatusBarTintColor(tintColor);
    }

    public void setDefaultStatusBarTint() {
        initTintManager();
        tintManager.setStatusBarTintColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
    }

    public void setStatusBarTranslucentOrNot(boolean isWhiteStatusBar, ImageView showStatusBarImageView, boolean isShowStatusBar) {
        setStatusBarTranslucentOrNot(isWhiteStatusBar, showStatusBarImageView, isShowStatusBar, -1);
    }

    /**
     * A statusBarColor of -1 selects the theme default. As an ARGB int, -1 is opaque white, so
     * that exact colour cannot be passed here. When the view is null, only the tint changes.
     */
    public void setStatusBarTranslucentOrNot(boolean isWhiteStatusBar, ImageView showStatusBarImageView, boolean isShowStatusBar, @ColorInt int statusBarColor) {
        if (isWhiteStatusBar) {
            setTransparentBarTint();
        } else {
            setDefaultStatusBarTint();
        }
        if(showStatusBarImageView == null){
            return;
        }
        if (isShowStatusBar) {
            // The height is looked up only while the cache is non-positive. If the resource is
            // missing, the lookup repeats on every call.
            if(statusBarHeight <= 0) {
                loadStatusBarHeight();
            }
            showStatusBarImageView.setVisibility(View.VISIBLE);
            if (statusBarColor != -1) {
                showStatusBarImageView.setBackgroundColor(statusBarColor);
            } else {
                showStatusBarImageView.setBackgroundColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
            }
            // The view's parent must be a LinearLayout, or this cast throws. The height is written
            // into the view's existing params object.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showStatusBarImageView.getLayoutParams();
            layoutParams.height = statusBarHeight;
        } else {
            showStatusBarImageView.setVisibility(View.GONE);
        }
    }

    /**
     * This does not use the tint manager. It clears the translucent flag that initTintManager may
     * have set, so that setStatusBarColor takes effect. setStatusBarColor needs API 21, so the
     * window changes are made only from Lollipop on.
     */
    public void setStatusBarTintColor(Activity context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorId);
        }
        // This runs on every API level, even when the window changes above are skipped.
        PbThemeManager.getInstance().fitSystemBarBackColor(context);
    }

    public void setTransparentBarTint() {
        initTintManager();
        applyTransparentTint();
    }

    private void applyTransparentTint() {
        tintManager.setStatusBarTintResource(R.color.pb_transparent);
    }

    private void loadStatusBarHeight() {
        // Asks the framework for its own dimen by name. A result of 0 means not found, and then
        // the cached height is left unchanged.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
    }

    private void initTintManager() {
        // The early return makes this idempotent, so the translucent flag is set only once, when
        // the manager is created. If setStatusBarTintColor later clears that flag, a later call
        // here does not restore it.
        if (tintManager != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat
            setTranslucentFlag(true);
        }

        tintManager = new PbSystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The manager starts out transparent until a caller sets a real colour.
        tintManager.setStatusBarTintResource(R.color.pb_transparent);
    }

    public void setStatusBarVisible(boolean isVisible) {
        if (!isVisible) {
            initTintManager();
            // Hiding only makes the tint transparent; the window's status-bar flags are not
            // touched.
            tintManager.setStatusBarTintResource(R.color.pb_transparent);
        } else {
            setDefaultStatusBarTint();
        }

    }

    @SuppressLint("InlinedApi")
    private void setTranslucentFlag(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Adds FLAG_TRANSLUCENT_STATUS and leaves every other bit as it was. The else branch
            // masks it out with the complement.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the attributes object take effect only once they are written back with
        // setAttributes.
        win.setAttributes(winParams);
    }

    /**
     * Only field 5 is coloured; any other field, a null stock or a null HQRecord keeps the default
     * "c_2_5". An nLastPrice of 0 is replaced by the reference price, so the difference is 0 and
     * the default stays.
     */
    public static int getColorByFieldBcgTinner(PbStockRecord stock, int fieldId) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        switch (fieldId) {
            case 5:
                if (stock != null && stock.HQRecord != null) {
                    int zuoJia = PbViewTools.getCustomZDPrice(stock);
                    int jiaGe = stock.HQRecord.nLastPrice == 0 ? zuoJia : stock.HQRecord.nLastPrice;
                    int delta = jiaGe - zuoJia;
                    color = getColorBcgTinner(delta, 0);
                }
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The first branch fires only when split is non-zero. With split 0, a delta of 0 matches no
     * branch and keeps "c_2_5". For example, delta 12 gives "c_2_4" and delta -3 gives "c_2_3".
     */
    public static int getColorBcgTinner(int delta, int split) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        if ((0 == delta) && (0 != split)) {
            color = PbThemeManager.getInstance().getColorById("c_2_5");
        } else if (delta > split) {
            color = PbThemeManager.getInstance().getColorById("c_2_4");
        } else if (delta < split) {
            color = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return color;
    }

    /**
     * Uses the same rules as getColorByFieldBcgTinner, but is an instance method and calls
     * getColorBcgMiddle.
     */
    public int getColorByFieldBcgMiddle(PbStockRecord stock, int fieldId) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        switch (fieldId) {
            case 5:
                if (stock != null && stock.HQRecord != null) {
                    int zuoJia = PbViewTools.getCustomZDPrice(stock);
                    int jiaGe = stock.HQRecord.nLastPrice == 0 ? zuoJia : stock.HQRecord.nLastPrice;
                    int delta = jiaGe - zuoJia;
                    color = getColorBcgMiddle(delta, 0);
                }
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Makes the same three-way choice as getColorBcgTinner, with the same colour ids.
     */
    public int getColorBcgMiddle(int delta, int split) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        if ((0 == delta) && (0 != split)) {
            color = PbThemeManager.getInstance().getColorById("c_2_5");
        } else if (delta > split) {
            color = PbThemeManager.getInstance().getColorById("c_2_4");
        } else if (delta < split) {
            color = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return color;
    }

    /**
     * Uses the same field-5 rules as the other background helpers and delegates to
     * getColorBcgXiala.
     */
    public int getColorByFieldBcgXiaLa(PbStockRecord stock, int fieldId) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        switch (fieldId) {
            case 5:
                if (stock != null && stock.HQRecord != null) {
                    int zuoJia = PbViewTools.getCustomZDPrice(stock);
                    int jiaGe = stock.HQRecord.nLastPrice == 0 ? zuoJia : stock.HQRecord.nLastPrice;
                    int delta = jiaGe - zuoJia;
                    color = getColorBcgXiala(delta, 0);
                }
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Makes the same three-way choice as getColorBcgTinner, with the same colour ids.
     */
    public int getColorBcgXiala(int delta, int split) {
        int color = PbThemeManager.getInstance().getColorById("c_2_5");
        if ((0 == delta) && (0 != split)) {
            color = PbThemeManager.getInstance().getColorById("c_2_5");
        } else if (delta > split) {
            color = PbThemeManager.getInstance().getColorById("c_2_4");
        } else if (delta < split) {
            color = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return color;
    }

    public
    int getColorByFieldBcgFontName(PbStockRecord stock, int fieldId) {
        int color = PbThemeManager.getInstance().getColorById("c_1_11");
        return color;
    }

    public
    int getColorByFieldBcgFontName(PbStockRecord stock, int fieldId, String colorFlag) {
        int color = PbThemeManager.getInstance().getColorById("c_1_11");
        // colorFlag must be non-null, since equals is called on it. Any flag other than "0" or "1"
        // keeps "c_1_11".
        if (colorFlag.equals("0")) {
            color = PbThemeManager.getInstance().getColorById("c_1_11");
        } else if (colorFlag.equals("1")) {
            color = PbThemeManager.getInstance().getColorById("c_1_6");
        }
        return color;
    }

    public
    int getColorByFieldId(PbStockRecord stock, int fieldId) {
        return getColorByFieldId(stock, fieldId, "0");
    }

    /**
     * The default colour depends on colorFlag: "0" gives "c_1_14", and anything else, including
     * null, gives "c_1_6". This default is kept for unknown field ids and for branches whose null
     * checks fail.
     */
    public
    int getColorByFieldId(PbStockRecord stock, int fieldId, String colorFlag) {
        int color;
        if ("0".equals(colorFlag)) {
            color = PbThemeManager.getInstance().getColorById("c_1_14");
        } else {
            color = PbThemeManager.getInstance().getColorById("c_1_6");
        }
        //昨收
        int zuoJia = 0;
        int jiaGe = 0;
        // stock is dereferenced here before any null check, so callers must pass a non-null stock.
        // Later checks only guard HQRecord.
        if (stock.HQRecord != null) {
            //现价、买价、卖价
            jiaGe = stock.HQRecord.nLastPrice;
        }

        // Each case builds a pair of values, and getColor maps the sign of their difference. Cases
        // 2, 3, 4 and 18 compare the open, high, low or average price against nLastClear.
        switch (fieldId) {
            case 2:
                if (stock != null&&stock.HQRecord!=null) {
                    zuoJia = stock.HQRecord.nLastClear;
                    jiaGe = stock.HQRecord.nOpenPrice;
                    color = getColor(jiaGe - zuoJia,colorFlag);
                }
                break;
            case 5:
                zuoJia = PbViewTools.getCustomZDPrice(stock);
                // A zero nLastPrice, or a null HQRecord, is treated as no change, so the
                // difference is 0 and the neutral colour is used.
                if (0 == jiaGe) {
                    jiaGe = zuoJia;
                }
                color = getColor(jiaGe - zuoJia,colorFlag);
                break;
            case 17:
            case 23:
            case 24:
            case 32:
                zuoJia = PbViewTools.getCustomZDPrice(stock);
                if (0 == jiaGe) {
                    // For these fields, a zero price is resolved through PbViewTools.checkIfJHJJ
                    // instead of simply copying the reference.
                    jiaGe = PbViewTools.checkIfJHJJ(stock, zuoJia);
                }
                color = getColor(jiaGe - zuoJia,colorFlag);
                break;
            case 3:
                if (stock != null&&stock.HQRecord!=null) {
                    zuoJia = stock.HQRecord.nLastClear;
                    jiaGe = stock.HQRecord.nHighPrice;
                    color = getColor(jiaGe - zuoJia,colorFlag);
                }
                break;
            case 4:
                if (stock != null&&stock.HQRecord!=null) {
                    zuoJia = stock.HQRecord.nLastClear;
                    jiaGe = stock.HQRecord.nLowPrice;
                    color = getColor(jiaGe - zuoJia,colorFlag);
                }
                break;
            case 18:
                if (stock != null && stock.HQRecord != null) {
                    zuoJia = stock.HQRecord.nLastClear;
                    jiaGe = stock.HQRecord.nAveragePrice;
                    color = getColor(jiaGe - zuoJia,colorFlag);
                }
                break;
            case 40:
            case 41:
                // total buy volume against total sell volume over five levels
                int zongxiaodan = 0;
                if (stock != null&&stock.HQRecord!=null) {
                    // Reads exactly five levels, so buyVolume and sellVolume must each have at
                    // least five entries. The running sum is cast to int after each addition.
                    for (int i = 0; i < 5; i++) {
                        zongxiaodan = (int) (zongxiaodan + stock.HQRecord.buyVolume[i]);
                    }
                    zuoJia = zongxiaodan;
                }
                zongxiaodan = 0;
                if (stock != null&&stock.HQRecord!=null) {
                    for (int i = 0; i < 5; i++) {
                        zongxiaodan = (int) (zongxiaodan + stock.HQRecord.sellVolume[i]);
                    }
                    jiaGe = zongxiaodan;
                }
                if (stock != null&&stock.HQRecord!=null) {
                    // The sign is buy sum minus sell sum. For example, buy 500 and sell 300 give
                    // +200, which is the positive colour.
                    color = getColor(zuoJia - jiaGe,colorFlag);
                }
                break;
            case 72:
                if (stock != null&&stock.HQRecord!=null) {
                    zuoJia = PbViewTools.getCustomZDPrice(stock);
                    jiaGe = stock.HQRecord.buyPrice[0];
                    // An empty first level (price 0) is shown as neutral rather than compared with
                    // the reference price.
                    if (0 == jiaGe) {
                        color = getColor(0,colorFlag);
                    } else {
                        color = getColor(jiaGe - zuoJia,colorFlag);
                    }
                }
                break;
            case 73:
                if (stock != null&&stock.HQRecord!=null) {
                    zuoJia = PbViewTools.getCustomZDPrice(stock);
                    jiaGe = stock.HQRecord.sellPrice[0];
                    if (0 == jiaGe) {
                        color = getColor(0,colorFlag);
                    } else {
                        color = getColor(jiaGe - zuoJia,colorFlag);
                    }
                }
                break;
            case 70:
                // Fields 70 and 71 ignore the stock and always get the positive and negative
                // colour.
                color = getColor(1,colorFlag);
                break;
            case 71:
                color = getColor(-1,colorFlag);
                break;
            case 400:
                // A non-positive fShuiLv is overwritten with 1 on the caller's record, so this
                // call changes the stock object.
                if (stock.fShuiLv <= 0)
                {
                    stock.fShuiLv = 1;
                }
                zuoJia = PbViewTools.getCustomZDPrice(stock);
                // Scales the current price, or the reference when the price is 0, by fShuiLv. For
                // example, fShuiLv 1.5, price 1000 and reference 900 give 1500 - 900 = 600, which
                // is positive.
                jiaGe = (int) (stock.fShuiLv * (jiaGe == 0 ? zuoJia : jiaGe));
                color = getColor(jiaGe - zuoJia,colorFlag);
                break;
            case 401:
                if (stock.fShuiLv <= 0)
                {
                    stock.fShuiLv = 1;
                }
                zuoJia = PbViewTools.getCustomZDPrice(stock);
                // Only fShuiLv decides the sign here: above 1 is positive, and exactly 1 gives 0,
                // which is neutral.
                jiaGe = (int) (stock.fShuiLv * zuoJia);
                color = getColor(jiaGe - zuoJia,colorFlag);
                break;
            default:
                break;
        }
        return color;
    }
    public int getColor(int x){
        // Passes split 0, so in getColorBcgFontName the equal-and-non-zero-split branch never
        // fires and a delta of 0 reaches the final else.
        return PbSystemBarEngine.this.getColorBcgFontName(x, 0,"0");
    }
    public int getColor(int x, String colorFlag){
        return PbSystemBarEngine.this.getColorBcgFontName(x, 0,colorFlag);
    }

    /**
     * For flag "0", delta 0 gives "c_1_14", a positive delta "c_1_12" and a negative one "c_1_13".
     * Flag "1" uses "c_1_6", "c_1_2" and "c_1_3". Any other flag, or null, returns 0, which as an
     * ARGB int is fully transparent.
     */
    public int getColorBcgFontName(int delta, int split, String colorFlag) {
        int color = 0;
        if ("0".equals(colorFlag)) {
            if ((0 == delta) && (0 != split)) {
                color = PbThemeManager.getInstance().getColorById("c_1_14");
            } else if (delta > split) {
                color = PbThemeManager.getInstance().getColorById("c_1_12");
            } else if (delta < split) {
                color = PbThemeManager.getInstance().getColorById("c_1_13");
            } else {
                color = PbThemeManager.getInstance().getColorById("c_1_14");
            }
        } else if ("1".equals(colorFlag)) {
            if ((0 == delta) && (0 != split)) {
                color = PbThemeManager.getInstance().getColorById("c_1_7");
            } else if (delta > split) {
                color = PbThemeManager.getInstance().getColorById("c_1_2");
            } else if (delta < split) {
                color = PbThemeManager.getInstance().getColorById("c_1_3");
            } else {
                color = PbThemeManager.getInstance().getColorById("c_1_6");
            }
        }
        return color;
    }

    public int getColorByFieldBcgBiaoDi(PbStockRecord stock, int fieldId) {
        // Unlike the other helpers, this uses fixed RGB values instead of theme colour ids, so
        // theme changes do not affect it.
        int color = Color.rgb(128, 128, 134);
        switch (fieldId) {
            case 5:
                if (stock != null && stock.HQRecord != null) {
                    int zuoJia = PbViewTools.getCustomZDPrice(stock);
                    int jiaGe = stock.HQRecord.nLastPrice == 0 ? zuoJia : stock.HQRecord.nLastPrice;
                    int delta = jiaGe - zuoJia;
                    color = getColorBcgBiaoDi(delta, 0);
                }
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Follows the same sign rules as getColorBcgTinner; with split 0, a delta of 0 keeps the first
     * RGB value.
     */
    public int getColorBcgBiaoDi(int delta, int split) {
        int color = Color.rgb(128, 128, 134);
        if ((0 == delta) && (0 != split)) {
            color = Color.rgb(128, 128, 134);
        } else if (delta > split) {
            color = Color.rgb(227, 77, 77);
        } else if (delta < split) {
            color = Color.rgb(13, 153, 71);
        }
        return color;
    }
}
