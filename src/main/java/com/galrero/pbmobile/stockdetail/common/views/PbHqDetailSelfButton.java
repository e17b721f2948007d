/*
 * Image button that shows whether the current contract is in the self-selected list and toggles
 * that membership. refreshData stores the record and the owner and receiver ids, looks the
 * contract up in PbSelfStockManager by ContractID and MarketID, updates the icon and notifies the
 * listener. A click, when this object is registered as a click listener (the constructor does not
 * register it), adds or deletes the contract, shows a toast for the outcome, then refreshes the
 * icon and listener. The icon depends on the cached state and the portrait flag, and theme changes
 * re-apply it.
 */
package com.galrero.pbmobile.stockdetail.common.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 自选switch,根据当前的合约判断是否是自选
 */

public class PbHqDetailSelfButton extends AppCompatImageView implements View.OnClickListener, PbOnThemeChangedListener {
    /**
     * Owner and receiver are passed only to delSelfStock; they stay -1 until refreshData, and the
     * one-argument refreshData sets both to 0.
     */
    protected int mOwner = -1;
    protected int mReceiver = -1;
    private PbStockRecord stockRecord;
    /**
     * Cached membership; false until updateStockState finds the contract, and changed by toggles
     * only when the manager reports success.
     */
    private boolean myStock;
    private OnCheckedChangeListener checkedChangeListener;
    private Context context;
    /**
     * One toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing.
     */
    private Toast toast;
    /**
     * Chooses the icon set; true by default.
     */
    private boolean portrait = true;

    public PbHqDetailSelfButton(Context context) {
        this(context, null);
    }

    public PbHqDetailSelfButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbHqDetailSelfButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // myStock is still false here, so a new button always shows the portrait "unadd" icon.
        PbThemeManager.getInstance().setImageResource(PbHqDetailSelfButton.this, myStock ? "pb_head_title_self_added" : "pb_head_title_self_unadd");
    }

    public boolean isMyStock() {
        return myStock;
    }

    public void refreshData(PbStockRecord stockRecord) {
        refreshData(stockRecord, 0, 0);
    }

    public void refreshData(PbStockRecord stockRecord, int owner, int receiver) {
        this.stockRecord = stockRecord;
        this.mOwner = owner;
        this.mReceiver = receiver;
        updateStockState();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        toggleSelfStock();
    }

    private void updateStockState() {
        // The state is reset first; with a null record the method returns before updateIcon and
        // the listener, so the icon keeps its previous image while myStock reads false.
        myStock = false;
        if (stockRecord == null) return;
        if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
            myStock = true;
        }
        updateIcon();
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(myStock);
        }
    }

    public void setPortrait(boolean isPortrait) {
        portrait = isPortrait;
    }

    private void updateIcon() {
        // Only the unadded icon differs by orientation; the added icon is the same in both.
        if (portrait) {
            PbThemeManager.getInstance().setImageResource(PbHqDetailSelfButton.this, myStock ? "pb_head_title_self_added" : "pb_head_title_self_unadd");
        } else {
            PbThemeManager.getInstance().setImageResource(PbHqDetailSelfButton.this, myStock ? "pb_head_title_self_added" : "pb_hq_detail_landscape_self_unadd");
        }
    }

    /**
     * Decides from the cached flag; the icon and listener are refreshed even when the add or
     * delete failed or the record is null, and then show the unchanged state.
     */
    private void toggleSelfStock() {
        if (myStock) {
            removeFromSelfStock();
        } else {
            addToSelfStock();
        }
        updateIcon();
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(myStock);
        }
    }

    private void removeFromSelfStock() {
        if (stockRecord == null) return;
        PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID,
                stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
        // A result of 0 or more counts as deleted; any negative result leaves the state unchanged
        // and shows no message.
        int result = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", codeInfo);
        if (result >= 0) {
            myStock = false;
            showToast("该自选已删除！");
        }
    }

    private void addToSelfStock() {
        if (stockRecord == null) return;
        PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID,
                stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
        ArrayList<PbCodeInfo> list = new ArrayList<>(1);
        list.add(codeInfo);
        // Adding passes -1, -1 rather than mOwner and mReceiver; -1 maps to "already exists", -2
        // to "over the limit", and other negative results are silent.
        int result = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", list);
        if (result >= 0) {
            myStock = true;
            showToast("已添加到自选!");
        } else if (result == -1) {
            showToast("自选已存在!");
        } else if (result == -2) {
            showToast("自选超过最大限制!");
        }
    }

    /**
     * The first call creates the toast; later calls reuse it with new text and reset the duration
     * before showing.
     */
    private void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onThemeChanged() {
        updateIcon();
    }

    /**
     * Receives the membership state after each refresh with a record and after each toggle.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isAdded);
    }
}
