/*
 * Binds rows of the option position list and turns taps on them into messages for the Handler
 * given at construction. For each row, onGetViewFinishedConvertingView fills labels from the row
 * JSON and wires the buttons. It also tracks the one selected row through
 * mLastSelectOptionHqCodeAndMmlbAndBD, which decides on which row the getFanshouBtn button shows.
 * A press counts as a selection only after a 200 ms delay, and only if scrollFlag, set by the
 * fixed list's scroll listener, stays false. getStringFromField masks or colours the profit fields
 * according to glodContentShow, and getAvailableQuantity derives a quantity when field 137 holds a
 * sentinel.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionPositionAdapter extends BaseOptionAndStockAdapter<Object, OptionPositionListItem, Context> {
    /**
     * Starts false, so fields 1010 and 141 and the guarantee value stay masked until
     * setGlodContentShow(true) is called.
     */
    private boolean glodContentShow;
    /**
     * Set to true by the three-argument constructor's scroll listener when a touch scroll starts;
     * the delayed tap Runnable reads it and then resets it to false. With the other constructors
     * nothing sets it, so every press counts as a tap.
     */
    public boolean scrollFlag = false;

    /**
     * Null when built with the one-argument constructor; the message-sending listeners then send
     * nothing.
     */
    private Handler messageHandler;
    /**
     * Key of the selected row, field 1001 + 112 + 125. Each row's key is compared with it at bind
     * time, so only the matching row shows the getFanshouBtn button. It starts null, so no row
     * matches before the first tap.
     */
    public String mLastSelectOptionHqCodeAndMmlbAndBD;
    /**
     * Holds the row holder most recently built by getItemViewHolder.
     */
    private OptionPositionListItem positionListItem;

    public OptionPositionAdapter(Context context) {
        super(context);
    }

    public OptionPositionAdapter(Context context, Handler messageHandler) {
        super(context);
        this.messageHandler = messageHandler;
    }

    public OptionPositionAdapter(Context context, Handler messageHandler,PbOverScrollListView fixListView) {
        super(context);
        this.messageHandler=messageHandler;
        // setOnScrollListener replaces any scroll listener already set on the fixed list.
        fixListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                PbLog.d("==持仓","   onScrollStateChanged:: "+"   "+i);
                if (i==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    scrollFlag=true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    @Override protected void onGetViewFinishedConvertingView(OptionPositionListItem listItem, @NonNull Object objRow, int position, View convertView, ViewGroup parent) {
        // The base class runs first, and the position-specific state below is then applied to the
        // same row.
        super.onGetViewFinishedConvertingView(listItem, objRow, position, convertView, parent);

        JSONObject info = (JSONObject) objRow;

        // daysLeft, bdbz and mmbz are read with getAsNumber(...).intValue(), so each row must hold
        // them as numbers.
        listItem.setDaysLeft(info.getAsNumber("daysLeft").intValue(),
                info.getAsString("daysExpression"));
        listItem.setDueDate(info.getAsString("dueDate"));

        listItem.setBDBZ(info.getAsNumber("bdbz").intValue());
        listItem.setOptionType(info.getAsNumber("mmbz").intValue());
        // Only the guarantee text, field 152, is masked with "******" while glodContentShow is
        // false; fields 112 and 125 and bdbz are passed unmasked.
        listItem.setGuarantee(glodContentShow?info.getAsString("152"):"******",info.getAsString("112"),
                info.getAsString("125"),info.getAsNumber("bdbz").intValue());
        // A missing field becomes an empty string so the concat calls below never see null.
        String hqCode = info.getAsString("1001");
        if (hqCode == null) {
            hqCode = "";
        }

        String mmbz = info.getAsString("112");
        if (mmbz == null) {
            mmbz = "";
        }

        String bdbz = info.getAsString("125");
        if (bdbz == null) {
            bdbz = "";
        }

        // Example: 1001 "10001234", 112 "0" and 125 "1" give "1000123401"; the same row without
        // 125 gives "100012340".
        final String optionKey = hqCode.concat(mmbz).concat(bdbz);
        listItem.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the press still reaches the row's other touch handling; the
                // selection itself is decided 200 ms later in the Runnable.
                if (event.getAction()==MotionEvent.ACTION_DOWN && messageHandler != null){
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If a touch scroll started during the 200 ms, the press counts as a
                            // scroll and the selection is left as it was.
                            if (!scrollFlag){
                                messageHandler.removeMessages(0);
                                // Pressing the row that is already selected does nothing. A
                                // different row becomes selected, the Handler gets message 100000
                                // with its JSON, and notifyDataSetChanged rebinds every row so the
                                // getFanshouBtn button moves to it.
                                if (!TextUtils.equals(mLastSelectOptionHqCodeAndMmlbAndBD,optionKey)) {
                                    mLastSelectOptionHqCodeAndMmlbAndBD = optionKey;
                                    if (messageHandler != null) {
                                        Message msg = messageHandler.obtainMessage();
                                        msg.what = 100000;
                                        msg.obj = info;
                                        messageHandler.sendMessage(msg);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                            // Reset after every delayed check, tap or not, so the next press
                            // starts from false.
                            scrollFlag=false;
                        }
                    }, 200);
                }
                return false;
            }
        });

        float bdmm = PbSTD.StringToValue(info.getAsString("125"));
        boolean isStockBDMM = (bdmm == 1.0f);
        // The button's visibility depends on whether this row is the selected one and whether
        // field 125 parses to exactly 1.0.
        listItem.setFanshouVisiable(optionKey.equals(mLastSelectOptionHqCodeAndMmlbAndBD), isStockBDMM);

        // The three row buttons each send the row JSON with their own code: 100002 here, 100001
        // for getQPBtn and 1000023 for getXqBtn.
        listItem.getFanshouBtn().setOnClickListener(v -> {
            PbLog.d("==>","点击持仓的反手按钮");
            if (messageHandler == null) { return; }

            Message msg = messageHandler.obtainMessage();
            msg.what = 100002;
            msg.obj = info;
            messageHandler.sendMessage(msg);
        });


        // 期权平仓
        listItem.getQPBtn().setOnClickListener(v -> {
            if (messageHandler == null) { return; }

            Message msg = messageHandler.obtainMessage();
            msg.what = 100001;
            msg.obj = info;
            messageHandler.sendMessage(msg);
        });

        // 期权行权
        listItem.getXqBtn().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    if (messageHandler == null) { return true; }

                    Message msg = messageHandler.obtainMessage();
                    msg.what = 1000023;
                    msg.obj = info;
                    messageHandler.sendMessage(msg);
                }
                return true;
            }
        });

        // parent is captured so the icon below is loaded through the list's context.
        final View viewToShowDialog = parent;
        // 仅在支持云交易时处理ZSZY角标和按钮
        if (PbYunJYManager.getInstance(messageHandler).isCloudTradeSupport()) {
            // The icon needs a positive field 135 and an entry for this row's key in the trade
            // data's mZSZYMap; the getZSZY button needs only the positive quantity. Without cloud
            // trade support this whole block is skipped.
            int convertQty_ZSZY = PbSTD.StringToInt(info.getAsString("135"));

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

            TextView textCell = listItem.getTextCell("64");

            // The left, top and bottom drawables are kept so that only the right slot changes, and
            // the else branch clears an icon left there by an earlier bind of this cell.
            Drawable[] drawables = textCell.getCompoundDrawables();

            // 可转数量
            if (tradeData != null && tradeData.mZSZYMap != null && tradeData.mZSZYMap.size() > 0 &&
                    tradeData.mZSZYMap.containsKey(PbOptionTradeUtils.getOptionMapKey(info)) && convertQty_ZSZY > 0) {

                {

                    Drawable icon = viewToShowDialog.getContext().getResources().getDrawable(R.drawable.pb_zszy_icon);

                    // The integer divisions run before the multiplications: a 40 by 30 minimum
                    // size gives bounds of 30 wide and 20 at the bottom, starting at y = -10, so
                    // the icon sits raised.
                    icon.setBounds(0, -10, icon.getMinimumWidth() / 4 * 3, icon.getMinimumHeight() / 3 * 2);

                    textCell.setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
                }
            } else {
                textCell.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
            }

            if (convertQty_ZSZY > 0) {
                listItem.getZSZY().setVisibility(View.VISIBLE);
            } else {
                listItem.getZSZY().setVisibility(View.GONE);
            }

            // Consumes every touch event and calls processZszy once, on the press.
            listItem.getZSZY().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        processZszy(info);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onListStopScrolling(OptionPositionListItem listItem, @NonNull JSONObject dataItemObj,
                                       List<String> listBeingRendered, List<String> listWillBeRendered) {
        super.onListStopScrolling(listItem,dataItemObj,listBeingRendered,listWillBeRendered);

    }



    /**
     * 得到某个字段的值
     * @param object    输入json对象
     * @param field  字段ID
     * @return  文本内容
     */
    @Override protected CharSequence getStringFromField(JSONObject object, String field) {
        // For 1010, the value "****" is returned while hidden, and "-" is returned as is in the
        // general text colour. Any other value is formatted with 2 digits and given a "%" suffix,
        // with "+" and the up colour when positive, the down colour when negative, and the general
        // colour at zero. Example: "3.5" becomes "+", then formatWithDigits("3.5", 2), then "%",
        // all in the up colour.
        if ("1010".equals(field)) {
            if (!glodContentShow){
                return "****";
            }
            String SY = object.getAsString(field);
            boolean noNull = !SY.equals("-");
            if (noNull){
                boolean plusSign = false;

                double profit = PbSTD.StringToDouble(SY);
                int profitColorId;

                if (profit > 0) {
                    plusSign = true;
                    profitColorId = PbThemeManager.getInstance().getUpColor();
                }
                else if (profit < 0) {
                    plusSign = false;
                    profitColorId = PbThemeManager.getInstance().getDownColor();
                }
                else {
                    profitColorId = PbThemeManager.getInstance().getGeneralTextColor();
                }
                int defaultDigit = 2;
                String inProfit = PbTradeDetailUtils.formatWithDigits(SY, defaultDigit);

                //正数前面加正号
                String tempStr = "";

                if (plusSign)
                {
                    tempStr = "+" + inProfit + "%";
                }
                else
                {
                    tempStr = inProfit + "%";
                }

                Spannable spannable = new SpannableString(tempStr);

                spannable.setSpan(new ForegroundColorSpan(profitColorId), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                return spannable;
            }
            int profitColorId = PbThemeManager.getInstance().getGeneralTextColor();
            Spannable spannable = new SpannableString(SY);

            spannable.setSpan(new ForegroundColorSpan(profitColorId), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannable;
        }
        else if ("141".equals(field)) {
            if (!glodContentShow){
                return "******";
            }
            String CCYK = object.getAsString(field);

            boolean plusSign = false;

            double profit = PbSTD.StringToDouble(CCYK);
            int profitColorId;

            if (profit > 0) {
                plusSign = true;
                profitColorId = PbThemeManager.getInstance().getUpColor();
            }
            else if (profit < 0) {
                plusSign = false;
                profitColorId = PbThemeManager.getInstance().getDownColor();
            }
            else {
                profitColorId = PbThemeManager.getInstance().getGeneralTextColor();
            }
            int defaultDigit = 2;
            String inProfit = PbTradeDetailUtils.formatWithDigits(CCYK, defaultDigit);

            //正数前面加正号
            String tempStr = "";

            if (plusSign)
            {
                tempStr = "+" + inProfit;
            }
            else
            {
                tempStr = inProfit;
            }

            Spannable spannable = new SpannableString(tempStr);

            spannable.setSpan(new ForegroundColorSpan(profitColorId), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannable;
        }
        else if ("136".equalsIgnoreCase(field)) {

            // Field 136 is formatted with the decimal count derived from the row's market info, as
            // for field 114 in the dealings list, then coloured with theme colour c_1_1.
            StringBuffer marketCode = new StringBuffer();
            StringBuffer digitsStrBuf = new StringBuffer();

            int defaultDigit = PbTradeDetailUtils.getMarketReservedDecimal(
                    PbTradeDetailUtils.getMarketInfoFromTradeInfo(object, digitsStrBuf, marketCode), digitsStrBuf.toString());

            String kpcb = object.getAsString("136");
            kpcb = PbTradeDetailUtils.formatWithDigits(kpcb, defaultDigit);

            Spannable spannable = new SpannableString(kpcb);

            int colorId = PbThemeManager.getInstance().getColorById("c_1_1");

            spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannable;
        }
        else if ("135".equalsIgnoreCase(field) || "136".equalsIgnoreCase(field)) {
            // The raw field value is shown in theme colour c_1_1 with no digit formatting.
            String zszyQty = object.getAsString(field);

            Spannable spannable = new SpannableString(zszyQty);

            int colorId = PbThemeManager.getInstance().getColorById("c_1_1");

            spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannable;
        }
        else if ("137".equalsIgnoreCase(field)) {
            return getAvailableQuantity(object);
        }
        return super.getStringFromField(object, field);
    }

    // 得到可平数量
    private String getAvailableQuantity(JSONObject obj) {
        // Returns field 137 as is unless it equals the sentinel "-99999999". In that case it
        // returns field 135, truncated to int, minus GetDJSL for variety 63, contract 54, the
        // position flag and field 125, and never less than 0. Example: 135 = "10" with GetDJSL 3
        // gives "7"; GetDJSL 12 gives "0". A null row gives "0".
        if (obj == null) { return "0"; }
        String strKcsl = obj.getAsString("137");
        if(strKcsl.equalsIgnoreCase("-99999999"))
        {
            String varietyCode = obj.getAsString("63");
            String hyCode = obj.getAsString("54");//合约代码
            boolean isRealPosition = false;
            float bzBit = PbSTD.StringToValue(obj.getAsString("112"));
            // bzBit is field 112 parsed, and only a value of exactly 0 sets the flag passed to
            // GetDJSL to true.
            if(bzBit == 0)
            {
                isRealPosition = true;//实仓
            }
            int convertQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(varietyCode, hyCode, isRealPosition, PbSTD.StringToInt(obj.getAsString("125")));
            double cfsl = PbSTD.StringToDouble(obj.getAsString("135"));
            int sl = (int)cfsl - convertQuantity;
            if(sl < 0)
            {
                sl = 0;
            }
            strKcsl = PbSTD.IntToString(sl);
        }
        return strKcsl;
    }

    @Override protected OptionPositionListItem getItemViewHolder(Context context) {
        // The holder is built from mContext, not from the context argument.
        positionListItem = new OptionPositionListItem(mContext);
        return positionListItem;
    }
    /**
     * Does nothing when there is no current user; otherwise PbYTZUtils.checkCondition receives the
     * login type and a callback that runs PbOptionTradeUtils.processZSZY on this row.
     */
    private void processZszy(JSONObject info) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            PbYTZUtils.checkCondition(user.getLoginType(), () -> {
                PbOptionTradeUtils.processZSZY(info);
            });
        }
    }

    /**
     * Also rebinds every row so the masked fields change at once; OptionPostionHeaderAdapter keeps
     * its own flag, which has to be set separately.
     */
    public void setGlodContentShow(boolean show){
        glodContentShow = show;
        notifyDataSetChanged();
    }
    /**
     * Returns false for every config item, so position rows get no per-cell work here.
     */
    @Override protected boolean onConfigTraversed(OptionPositionListItem listItem, JSONObject configItem, Object itemToRender, int indexOfData) {
        return false;
    }

    @Override protected @Nullable BaseExtraInfosAdapter getExtraInfosAdapter(OptionPositionListItem layout, @NonNull JSONObject itemToRender) {
        // Positions have no extra-info grid, which matches isListItemExpandable returning false
        // for every index.
        return null;
    }

    @Override protected boolean isListItemExpandable(int index) {
        return false;
    }
}
