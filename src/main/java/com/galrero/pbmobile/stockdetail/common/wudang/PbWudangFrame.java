/*
 * Frame that inflates the order-book layout and forwards calls to its PbFFWuDangView child.
 * Setters pass the stock flag and theme changes to the child, setIPChengJiao hands it trade-list
 * data, and the two update methods ask it to redraw only while it is visible. A click on the
 * child's more-detail view is relayed to the callback listener.
 */
package com.galrero.pbmobile.stockdetail.common.wudang;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Wudang抽屉frame
 */

public class PbWudangFrame extends FrameLayout {
    /**
     * Looked up by id right after inflation; all later methods null-check it except
     * setMoreDetailVisibility.
     */
    protected PbFFWuDangView mWuDangView;
    /**
     * Of its four methods, only onMoreDetailClick is called in this class.
     */
    PbWuDangCallbackListener callbackListener;
    public final static String PB_OPEN_WUDANG = "pb_open_wudang";
    public final static String PB_CLOSE_WUDANG = "pb_close_wudang";
    boolean trend;
    boolean portrait;
    private boolean forStock;
    protected RelativeLayout openOutterLayout;

    public interface PbWuDangCallbackListener {
        void onOpen();

        void onClose();

        void onMoreDetailClick();

        void onViewAdded();
    }

    public PbWudangFrame(@NonNull Context context) {
        this(context, null);
    }

    public PbWudangFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The two shorter constructors pass -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    public PbWudangFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWudangView(context);
    }

    public void setPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
    }

    /**
     * Stored here and also pushed to the child, which keeps its own copy.
     */
    public void setForStock(boolean forStock) {
        this.forStock = forStock;
        if (mWuDangView != null) {
            mWuDangView.setForStock(forStock);
        }
    }

    public void setIsTrend(boolean isTrend) {
        this.trend = isTrend;
    }

    public void onThemeChanged() {
        if (mWuDangView != null) {
            mWuDangView.onThemeChanged();
        }
    }

    public void onStockChange() {
    }

    private void initWudangView(Context context) {
        addView(View.inflate(context, R.layout.pb_detail_trend_frame_wudang_frame, null));
        mWuDangView = (PbFFWuDangView) findViewById(R.id.pb_trend_wudang);
        // The listener is read when the click happens, so one set after construction still
        // receives it.
        mWuDangView.setViewClickListener(() -> {
            if (callbackListener != null) callbackListener.onMoreDetailClick();
        });
    }

    public void setCallbackListener(PbWuDangCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setIPChengJiao(PbStockRecord optionalStockRecord, ArrayList<PbCJListData> data) {
        if (mWuDangView != null) mWuDangView.setIPChengjiao(optionalStockRecord, data);
    }

    public void updateWuDangView(){
        // The child is skipped unless VISIBLE, so calls made while it is hidden or gone do
        // nothing.
        if (mWuDangView != null && mWuDangView.getVisibility() == View.VISIBLE) {
            mWuDangView.updateData();
        }
    }

    /**
     * Calls the child without a null check, relying on the lookup in the constructor.
     */
    public void setMoreDetailVisibility(int visible) {
        mWuDangView.setMoreDetailVisibility(visible);
    }

    public void updateWuDangPrices(){
        if (mWuDangView != null && mWuDangView.getVisibility() == VISIBLE) {
            mWuDangView.updateWuDangPrices();
        }
    }
}
