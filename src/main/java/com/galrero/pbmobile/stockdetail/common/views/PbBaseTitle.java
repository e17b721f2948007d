/*
 * Base frame for the title bars of detail pages. The three-argument constructor creates the
 * system-bar engine, inflates the layout id returned by the subclass and then calls initViews;
 * both run from this constructor, before subclass field initializers, so only mSystemBarEngine and
 * inherited state are ready there. Subclasses fill views in setViewWithData using the helpers
 * here, which format field values through PbViewTools and pick colors from the engine or the theme
 * manager. openDetailPage hands navigation to PbUIManager as a UI command.
 */
package com.galrero.pbmobile.stockdetail.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * 所有详情共用的Title部分类
 */
public abstract class PbBaseTitle extends FrameLayout implements PbOnThemeChangedListener {
    /**
     * Style passed to the engine by getColorByFieldId; bindViewColor ignores it and always passes
     * "1".
     */
    public String mMiddleViewStyle = "1";
    /**
     * Created before the layout is inflated, so initViews can already color views through it.
     */
    public PbSystemBarEngine mSystemBarEngine;

    public PbBaseTitle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSystemBarEngine = new PbSystemBarEngine(context);
        addView(View.inflate(context, getLayoutViewResId(context), null));
        initViews(context);
    }

    public PbBaseTitle(@NonNull Context context) {
        this(context, null);
    }

    public PbBaseTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The two shorter constructors pass -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    protected abstract void initViews(Context context);

    public abstract int getLayoutViewResId(Context context);

    /**
     * Default returns false and does nothing with the data; subclasses override to react to
     * events.
     */
    public boolean onDataReturned(int event, JSONObject data) {
        return false;
    }

    @Override
    public abstract void onThemeChanged();

    public abstract void setViewWithData(PbStockRecord stockRecord, PbStockRecord contractInfoRecord);

    public String getStringByFieldID(PbStockRecord stockRecord, PbStockRecord contractInfoRecord, int fieldId) {
        return PbViewTools.getStringByFieldID(stockRecord, fieldId, contractInfoRecord);
    }

    public int getColorByFieldId(PbStockRecord stockRecord, int fieldId) {
        return mSystemBarEngine.getColorByFieldId(stockRecord, fieldId, mMiddleViewStyle);
    }

    public int getColorByColorDefine(String colorDefine) {
        return PbThemeManager.getInstance().getColorById(colorDefine);
    }

    /**
     * The color is resolved once and applied to every given view; an empty argument list changes
     * nothing.
     */
    public void setTextViewsColor(String themeColor, TextView... views) {
        int color = getColorByColorDefine(themeColor);
        for (TextView tv : views)
            tv.setTextColor(color);
    }

    public int getColor(String color) {
        return PbThemeManager.getInstance().getColorById(color);
    }

    public void bindViewColor(PbStockRecord stockRecord, TextView tv, int fieldId) {
        tv.setTextColor(mSystemBarEngine.getColorByFieldId(stockRecord, fieldId, "1"));
    }

    /**
     * A null record leaves the TextView's current text unchanged.
     */
    public void bindViewWithStepRecord(PbStockRecord stepStockRecord, TextView tv, int fieldId) {
        if (stepStockRecord == null) return;
        String title = PbViewTools.getStringByFieldID(stepStockRecord, fieldId);
        tv.setText(title);
    }

    public void bindViewWithStepRecord(PbStockRecord stepStockRecord, PbStockBaseInfoRecord contractInfoRecord, TextView tv, int fieldId) {
        if (stepStockRecord == null) return;
        String title = PbViewTools.getStringByFieldID(stepStockRecord, contractInfoRecord,fieldId);
        tv.setText(title);
    }

    /**
     * Builds an intent carrying market, code, group flag and a false contract-switch flag, and
     * runs it as UI command 801001; getContext() must be an Activity or the cast throws
     * ClassCastException.
     */
    public void openDetailPage(short nMarketId, String code, short groupflag) {
        Intent intent = new Intent();
        intent.putExtra("market", nMarketId);
        intent.putExtra("code", code);
        intent.putExtra("groupflag", groupflag);
        intent.putExtra("groupflag", groupflag);
        intent.putExtra("intent_key_switch_contract", false);
        PbUICommand command = new PbUICommand(801001, (Activity) getContext(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }
}
