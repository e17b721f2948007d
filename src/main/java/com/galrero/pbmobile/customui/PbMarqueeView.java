/*
 * A vertical ticker that shows the user's chosen contracts two per page in a ViewFlipper that
 * rotates automatically. The flipper child is bound in onFinishInflate, so the view must come from
 * XML that contains pb_mystock_marquee_flipper, and it must be inflated before initData runs.
 * initData builds the pages, fills in the names and starts flipping. updateData later fills each
 * slot with the latest price and change percent from PbHQDataManager. startFlipper and stopFlipper
 * control the rotation.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Description: 自选合约跑马灯视图，每页显示两个合约
 */
public class PbMarqueeView extends LinearLayout implements View.OnClickListener
{
    /**
     * Time each page stays on screen, in milliseconds, as passed to setFlipInterval.
     */
    private static final int FLIP_INTERVAL = 3000;

    private ViewFlipper flipper;

    /**
     * Page i holds contract 2i in slot 1 and contract 2i+1 in slot 2.
     */
    private View[] itemViews;

    /**
     * Number of pages, which is the contract count divided by 2 and rounded up.
     */
    private int itemCount;

    private ArrayList<PbCodeInfo> codeInfos;

    private Context context;

    public PbMarqueeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public PbMarqueeView(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so the lookup cannot happen in the
        // constructors. In a view built in code, flipper stays null.
        bindViews();
    }

    /** 绑定各控件 */
    private void bindViews()
    {
        flipper = (ViewFlipper) findViewById(R.id.pb_mystock_marquee_flipper);
    }

    /**
     * 初始化数据
     */
    public void initData(ArrayList<PbCodeInfo> codeInfos) {
        this.codeInfos = codeInfos;
        int contractSize = codeInfos.size();
        // Rounds up: 5 contracts give 2 + 1 = 3 pages, and 0 contracts give 0 pages and an empty
        // flipper.
        int viewSize = contractSize / 2 + (contractSize % 2 == 0 ? 0 : 1);
        itemCount = viewSize;
        // Earlier pages are not removed from flipper, so calling this again appends a second set
        // of pages after the first.
        itemViews = new View[itemCount];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < itemCount; i++) {
            itemViews[i] = inflater.inflate(R.layout.pb_mystock_marquee_item, null);
            if (i * 2 < contractSize)
            {
                TextView textView = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name1);
                textView.setText(codeInfos.get(i * 2).ContractName);
            }
            // On the last page of an odd count (index 4 of 5), slot 2 has no contract and keeps
            // the layout's default text.
            if (i * 2 + 1 < contractSize)
            {
                TextView textView2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name2);
                textView2.setText(codeInfos.get(i * 2 + 1).ContractName);
            }

            // Clicks go to onClick below, whose body is empty.
            itemViews[i].setOnClickListener(this);
            flipper.addView(itemViews[i]);
        }

        // Flipping starts right after the pages are added, with no separate call needed.
        startFlipper();
    }

    /** 开始滚动 */
    public void startFlipper() {
        // Without the XML child there is nothing to animate, so both start and stop return early.
        if (null == flipper) {
            return;
        }
        // The animations and interval are set again on every start, so the latest values always
        // apply.
        flipper.setInAnimation(context, R.anim.pb_self_push_up_in);
        flipper.setOutAnimation(context, R.anim.pb_self_push_up_out);
        flipper.setFlipInterval(FLIP_INTERVAL);
        flipper.startFlipping();
    }

    /** 停止滚动 */
    public void stopFlipper() {
        if (null == flipper)
        {
            return;
        }
        flipper.stopFlipping();
    }

    /** 刷新行情数据 */
    public void updateData()
    {
        // Requires initData to have run first, because codeInfos and itemViews are only set there.
        int contractSize = codeInfos.size();
        for (int i = 0; i < itemCount; i++)
        {
            // Same slot mapping as initData: slot 1 shows contract 2i. The name is rewritten in
            // case the contract list's entries have changed.
            if (i * 2 < contractSize)
            {
                PbCodeInfo codeInfo = codeInfos.get(i * 2);
                TextView textView = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name1);
                textView.setText(codeInfo.ContractName);

                TextView nowText1 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_now1);
                TextView zdfText1 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_zdf1);

                // A fresh record for each contract. getData fills it and returns false when no
                // quote is available.
                PbStockRecord stockRecord = new PbStockRecord();
                boolean getResult = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, false);
                if (getResult) {
                    // 5: 最新价, 24: 涨跌幅
                    String lastPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    nowText1.setText(lastPrice);
                    // Both the price text and the change-percent text take their colour from field
                    // 5.
                    nowText1.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
                    zdfText1.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
                    zdfText1.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
                }
                else
                {
                    // Shows placeholders when no quote is found. The text colour left by an
                    // earlier successful update is kept.
                    nowText1.setText("--");
                    zdfText1.setText("--");
                }
            }
            // Slot 2 shows contract 2i+1, which is filled the same way as slot 1.
            if (i * 2 + 1 < contractSize)
            {
                PbCodeInfo codeInfo2 = codeInfos.get(i * 2 + 1);
                TextView textView2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name2);
                textView2.setText(codeInfo2.ContractName);

                TextView nowText2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_now2);
                TextView zdfText2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_zdf2);

                PbStockRecord stockRecord = new PbStockRecord();
                boolean getResult = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, codeInfo2.MarketID, codeInfo2.ContractID, false);
                if (getResult) {
                    String lastPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    nowText2.setText(lastPrice);
                    nowText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
                    zdfText2.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
                    zdfText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
                }
                else
                {
                    // Same fallback as slot 1.
                    nowText2.setText("--");
                    zdfText2.setText("--");
                }
            }
        }
    }

    /**
     * Page clicks currently do nothing.
     */
    @Override
    public void onClick(View view)
    {
    }
}
