package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权交易下单界面
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        ReferenceHandlerInterface,
        ProfitCheckManager.AfterCheck,
        PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge,
        PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener  {

    private final static int STAGE_SELL_CHECK = 2;

    private final static int CHECK_MODE_QUERY = 3;
    private final static int CHECK_MODE_SUBMIT = 4;

    private EditText priceEdit;
    private TextView bidVolumeText;
    private PbAutoScaleTextView buyPriceText;
    private EditText countEdit;

    View rootView;
    View contentView;
    View bottomView;

    private boolean autoSetInitPrice = true;

    public PbTradeLocalRecord mTradeRecord_PC;
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentStockRecord = null;
    private PbStockRecord compareRecord = null;
    private char buyFlagChar; //买卖标志 0-买入 1-卖出
    private char lastBuyFlagChar;
    private char openCloseChar; // 开平标志 0-开仓 1-平仓
    private char lastOpenCloseChar;
    private String orderPrice;
    private boolean bdFlag = false;
    private CheckBox bdStatusCheckBox;
    private String currentCodeStr;
    private PbAlertDialog confirmDialog;
    private float currentPrice;
    private PbQqSJPopWindow priceTypePopup;
    private PbAutoScaleTextView buyPriceText2;

    private TabLayout tabLayout;
    private PbStockRecord firstStockRecord = null;
    private PbStockRecord latestStockRecord = null;
    public boolean mbFok = false;
    private View bdRowFirst;
    private View bdRowSecond;
    private int bdCode = 106;
    private View batchButton;
    private String activeKeyMode = "3key";

    private View bdRowFourth;
    private View bdRowFifth;
    private View bdRowSixth;
    private View bdRowSeventh;
    private View bdRowEighth;
    private View bdRowNinth;
    private int selectedPriceIndex = -1;
    private TextView priceTypeLabel;
    private TextView availableFundsText;

    /**
     * Reads the per-order volume cap, falls back to 500, checks connectivity, derives the buy/sell
     * and open/close flags from the mode code, then hands a trade summary to ProfitCheckManager.
     * The confirmation dialog opens only from onCheckFinished, never directly from here.
     */
    private void submitOrder(int mode) {
        int defValue = 500;
        // The cap is read before the null-record check, so it is fetched even when no option is
        // selected. The key is spelled "Singel" and must match the key the settings screen writes.
        int i = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_Singel_Top_QQ", defValue);
        if (currentStockRecord == null) {
            return;
        }
        // Passing false means the method only reports the state of the trade link. An order is not
        // queued while the link is down.
        boolean isConnected = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false);
        if (!isConnected){
            Toast.makeText(getActivity(),"交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unless covered mode is on with bdCode 102, bdCode is reset to 106 and every
        // covered-related row and the batch button are re-enabled before totals are recomputed.
        if (!bdFlag || bdCode != 102) {
            bdCode = 106;
            bdRowFirst.setEnabled(true);
            bdRowFourth.setEnabled(true);
            batchButton.setEnabled(true);
            bdRowSecond.setEnabled(true);
            bdRowFifth.setEnabled(true);
            bdRowSixth.setEnabled(true);
            bdRowSeventh.setEnabled(true);
            bdRowEighth.setEnabled(true);
            bdRowNinth.setEnabled(true);
            updateTotals();
        }
        String priceText = priceEdit.getText().toString();
        boolean isPriceEmpty = priceText.isEmpty();
        String orderVolume = countEdit.getText().toString();
        // An empty volume skips the cap check, so an order with a blank count still goes on to the
        // price check. Integer.parseInt throws on non-numeric or out-of-int-range text; the check
        // does not guard against that.
        if (!TextUtils.isEmpty(orderVolume) && i < Integer.parseInt(orderVolume)) {
            showErrorDialog("单笔上限不能超过" + i + "张");
            return;
        }
        // Mode codes map in groups: 100/104/107 buy-open ('0','0'), 101/105/1010 sell-close
        // ('1','1'), 102/108 sell-open ('1','0'), 103/109 buy-close ('0','1'). Any other code
        // keeps the flags from the previous order. showOrderConfirmDialog repeats the same table,
        // so both must change together.
        switch (mode) {
            case 100:
            case 104:
            case 107:
                buyFlagChar = '0';
                openCloseChar = '0';
                break;
            case 101:
            case 105:
            case 1010:
                buyFlagChar = '1';
                openCloseChar = '1';
                break;
            case 102:
            case 108:
                buyFlagChar = '1';
                openCloseChar = '0';
                break;
            case 103:
            case 109:
                buyFlagChar = '0';
                openCloseChar = '1';
                break;
        }
        // The price depends on buyFlagChar, so it must be computed after the switch has set the
        // direction.
        orderPrice = getOrderPrice(buyFlagChar);

        // The mode is stored so that onCheckFinished, which runs later, can pass it on to the
        // confirm dialog.
        orderTypeCode = mode;

        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = orderVolume;
        tradeInfo.averagePrice = getAveragePriceText();
        tradeInfo.wtPrice = orderPrice;
        tradeInfo.BDFlag = bdFlag?1:0;
        tradeInfo.KPBZ = openCloseChar;
        tradeInfo.MMLB = buyFlagChar;
        tradeInfo.sjType = getPriceModeChar();
        // Tab index 0 routes the finished profit check to the normal order confirm. Quick close
        // sets 1 instead.
        selectedTabIndex = 0;
        startPriceCheck2(tradeInfo);
    }

    /**
     * The record, the comparison record and the page id travel with the request. The manager calls
     * back onProfitChecking and then onCheckFinished on this fragment.
     */
    private void startPriceCheck2(ProfitCheckManager.PbTradeInfo tradeInfo){
        ProfitCheckManager.getInstance().startPriceCheck(mPagerId, this, currentStockRecord, compareRecord, tradeInfo);
    }

    //获取期权开仓均价
    private String getAveragePriceText() {
        if (currentStockRecord == null){
            return "";
        }
        String averagePrice = "";
        // getHoldStockObject() is dereferenced without a null check; only the "data" entry inside
        // it is checked.
        JSONArray jsonArray = (JSONArray) getHoldStockObject().get("data");
        if (jsonArray == null)
            return averagePrice;
        for (int index = 0; index < jsonArray.size(); index++) {
            JSONObject object = ((JSONObject) jsonArray.get(index));
            String exchId = object.getAsString("54");
            String contractId = object.getAsString("63");
            StringBuffer hqContractId = new StringBuffer();
            // Trade exchange and contract codes are mapped to the quote market id and code,
            // written into hqContractId, so they can be compared with HQRecord.
            short hqMarketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                    exchId, contractId, hqContractId, null);

            String hqContractIdStr = hqContractId.toString();
            if (currentStockRecord.HQRecord != null
                    && currentStockRecord.HQRecord.MarketID == hqMarketId
                    && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(hqContractIdStr)) {
                String numberText = object.getAsString("112");
                float number = PbSTD.StringToValue(numberText);
                float bdedNumber = PbSTD.StringToValue(object.getAsString("125"));
                // bded is computed but never read below; only the direction test decides the
                // match.
                boolean bded = bdedNumber > 1.0f;
                boolean positionBD = number==0;
                // Only a row whose field "112" is 0 (the buy side, as the inline note says)
                // supplies the price. Rows on the other side for the same contract are skipped.
                if (positionBD ){//买入持仓
                    PbStockRecord stockRecord = new PbStockRecord();
                    int marketID = PbTradeData.GetHQMarketFromTradeMarket(exchId, contractId);
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,(short) marketID,contractId,false);

                    averagePrice = object.getAsString("136");
                    // With PriceDecimal 3, format becomes "%.3f" and "0.12345" renders as "0.123".
                    // When the decimals are unknown (0), the raw text is kept unformatted.
                    if (stockRecord.PriceDecimal != 0){
                        String format = String.format("%%.%df", stockRecord.PriceDecimal);
                        float price = PbSTD.StringToValue(averagePrice);
                        averagePrice = String.format(format, price);
                    }
                    // Only the first matching buy row is used.
                    break;
                }
            }
        }
        return averagePrice;
    }

    @Override
    public void onCheckFinished() {
        dissmissProgress();
        // Index 0 shows the order confirm, 1 the close-position confirm (set by submitQuickClose),
        // and 2 a third confirm type. Any other value only hides the progress indicator.
        if (selectedTabIndex == 0) {
            int doMode = orderTypeCode;
            showOrderConfirmDialog(doMode);
        }else if(selectedTabIndex == 1){
            showClosePositionConfirm();
        }else if(selectedTabIndex == 2){
            showKjfsConfirmDialog();
        }
    }

    public void onProfitChecking() {
        showProfitCheckProgress();
    }

    int selectedTabIndex = 0;
    /**
     * Builds the confirm dialog for mode i. When the "Is_XDCDFS_Set_QQ" setting is false, the
     * order is sent at once with no dialog.
     */
    private void showOrderConfirmDialog(int i) {
        String volume =  countEdit.getText().toString();

        if (volume.isEmpty()){

        }

        String action = "";
        String directionStr = "";
        int directionColor = PbThemeManager.getInstance().getColorById("c_1_6");

        // This mode table must stay identical to the one in submitOrder. It also sets the label
        // text and colour, c_1_2 for buys and c_1_3 for sells.
        switch (i) {
            case 100:
            case 104:
            case 107:
                action = "确认买入开仓";
                directionStr = "买入开仓";
                buyFlagChar = '0';
                openCloseChar = '0';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_2");

                break;
            case 101:
            case 105:
            case 1010:
                action = "确认卖出平仓";
                directionStr = "卖出平仓";
                buyFlagChar = '1';
                openCloseChar = '1';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_3");
                break;
            case 102:
            case 108://卖出开仓
                action = "确认卖出开仓";
                directionStr = "卖出开仓";
                buyFlagChar = '1';
                openCloseChar = '0';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_3");
                break;
            case 103:
            case 109://买入平仓
                action = "确认买入平仓";
                directionStr = "买入平仓";
                buyFlagChar = '0';
                openCloseChar = '1';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_2");
                break;
        }
        if (bdFlag){
            directionStr+="(备兑)";
        }
        String orderPrice = getOrderPrice(buyFlagChar);
        this.orderPrice = orderPrice;
        String pricemode = orderPrice;
        // The special price indexes 5–7 and 15–19 replace the numeric price with a text label, and
        // FOK is appended only for a plain limit price. Index 7 and index 19 produce the same
        // label.
        if (selectedPriceIndex == 5) {
            pricemode = "市价剩余转限价";
        }else if (selectedPriceIndex == 6) {
            pricemode = "市价剩余撤销";
        }else if (selectedPriceIndex == 7) {
            pricemode = "全额成交或撤销";
        }else if (selectedPriceIndex == 15){
            pricemode = "对手方最优";
        }else if (selectedPriceIndex == 16){
            pricemode = "本方最优";
        }else if (selectedPriceIndex == 17){
            pricemode = "即时成交剩余撤销";
        }else if (selectedPriceIndex == 18){
            pricemode = "最优五档即时成交剩余撤销";
        }else if (selectedPriceIndex == 19){
            pricemode = "全额成交或撤销";
        }else{
            if (mbFok) {
                pricemode = String.format("%s FOK", pricemode);
            }
        }
        // The market/limit suffix depends on the price label's displayed text, not on
        // selectedPriceIndex.
        if (TextUtils.equals(priceTypeLabel.getText(), mActivity.getResources().getString(R.string.IDS_QQ_ShiJia))){
            pricemode+="(市价)";
        }else{
            pricemode+="(限价)";
        }
        String countOccupyBZJ = null;
        // Margin is shown only for an uncovered sell-open (102/108). It is currentPrice times
        // volume with 2 decimals, for example 0.25 × 10 gives "2.50".
        if ((i == 102 || i == 108) && !bdFlag){
            refreshPriceLimitAndStep();
            float doublePrice = currentPrice* PbSTD.StringToValue(volume);
            countOccupyBZJ = String.format("%.2f",doublePrice) ;//精度参数
        }
        boolean codeNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ",
                true);
        if (!codeNeedConfirm){
            sendOrderRequest();
        }else {
            // Dereferences OptionRecord with no null check, so this path needs an option record on
            // the current stock.
            int xiaoDuDays = PbViewTools.getDaysDruationFromToday(currentStockRecord.OptionRecord.StrikeDate);
            confirmDialog = new PbAlertDialog(getActivity()).builder();
            confirmDialog.clear();

            int xiaoDuJinDays = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_qq_near_deadline", 7);
            String CDTS = PbOptionTradeUtils.getWTChaiDanHintMsg(volume,getPriceModeChar());
            // The near-expiry warning shows for open orders (100, 102, 104, 107, 108) when 0 ≤
            // days ≤ the setting value, which defaults to 7. Close orders never get this warning.
            if (xiaoDuDays >= 0 && xiaoDuDays <= xiaoDuJinDays && (i == 100 || i == 102 || i == 104 || i == 107 || i == 108))//临近到期
            {
                confirmDialog.setTitle("委托确认").setCDHint(CDTS)
                        .setMsg1(String.format("该合约剩余%d天到期！", xiaoDuDays), 0xffd42626)
                        .setOptionInfo(currentStockRecord.ContractName,currentStockRecord.OptionRecord.ContractID,pricemode,volume,directionStr, directionColor)
                        .setOptionBZJ(countOccupyBZJ)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(action,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendOrderRequest();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                        .show();
            } else {
                confirmDialog.setTitle("委托确认").setCDHint(CDTS)
                        .setOptionInfo(currentStockRecord.ContractName,currentStockRecord.OptionRecord.ContractID,pricemode,volume,directionStr, directionColor)
                        .setOptionBZJ(countOccupyBZJ)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(action,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendOrderRequest();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                        .show();
            }
        }

    }

    /**
     * Loads a holding row as the current option, pre-fills it, and sets the default action to
     * close it. Fields "54", "63", "112", "125" and "137" are read from the row.
     */
    private void refreshOptionInfo(JSONObject entity){
        if (null == entity) {
            return;
        }
        String exchid = entity.getAsString("54");
        String code = entity.getAsString("63");
        StringBuffer hqcode = new StringBuffer();
        short marketId = (short)PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(exchid, code, hqcode, null);
        String contractId = hqcode.toString();
        PbStockRecord stockRecord = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractId, false)){
            PbCodeInfo optionCode = new PbCodeInfo();
            optionCode.ContractID = stockRecord.ContractID;
            optionCode.MarketID = stockRecord.MarketID;
            optionCode.GroupFlag = stockRecord.GroupFlag;
            optionCode.ContractName = stockRecord.ContractName;
            PbGlobalData.getInstance().setCurrentOption(optionCode);
        }
        String optionName = entity.getAsString("1001");
        if (optionName == null){
            optionName = "";
        }
        String directionStr = entity.getAsString("112");
        if (directionStr == null){
            directionStr = "";
        }
        String bdtext = entity.getAsString("125");
        if (bdtext == null){
            bdtext = "";
        }
        String contractName = optionName + directionStr + bdtext;
        currentCodeStr = contractName;

        String yklx = entity.getAsString("137");
        // This clears automatic initial pricing so the update below does not overwrite the price
        // with the default.
        autoSetInitPrice = false;
        updateTradeOrderOptionData(yklx, true);

        ArrayList<PbStockRecord> recordlist = new ArrayList<PbStockRecord>();
        recordlist.add(latestStockRecord);
        recordlist.add(firstStockRecord);
        subscribeHqList(recordlist);

        // A "112" value of "0" defaults the next action to sell-close, and "1" defaults it to
        // buy-close. Any other value leaves the previous defaults unchanged.
        if (TextUtils.equals(entity.getAsString("112"),"0")){
            lastBuyFlagChar = '1';
            lastOpenCloseChar = '1';
        }else if (TextUtils.equals(entity.getAsString("112"),"1")){
            lastBuyFlagChar = '0';
            lastOpenCloseChar = '0';
        }
        refreshActionButtonBackground();
        // A covered position locks the checkbox on, and 'b' marks the last open/close state as
        // covered. onCurrentSelectOptionChanged relies on that 'b' marker.
        bdFlag = PbSTD.StringToValue(entity.getAsString("125")) == 1;
        bdStatusCheckBox.setChecked(bdFlag);
        if (bdFlag){
            bdStatusCheckBox.setEnabled(false);
            lastOpenCloseChar = 'b';
        }else{
            bdStatusCheckBox.setEnabled(true);
        }
        refreshStepFromDealedList();
        onCurrentOptionChanged();
    }

    /**
     * Picks the option at position index among self-selected codes whose market is an option
     * market. An index past the end does nothing.
     */
    private void selectSelfStockOption(int index) {
        ArrayList<PbCodeInfo> codeList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> optionList = new ArrayList<>();
        for (int codeInfoIndex = 0; codeInfoIndex < codeList.size(); codeInfoIndex++) {
            PbCodeInfo codeInfo = codeList.get(codeInfoIndex);
            PbNameTable iNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if(iNameTable != null){
                PbNameTableItem tableItem = new PbNameTableItem();
                iNameTable.getItemData(tableItem, codeInfo.MarketID, codeInfo.ContractID);

                // getItemData fills an object created just above, so these null checks are always
                // true.
                if (tableItem != null)
                {
                    if (tableItem != null) {
                        boolean isOption = PbDataTools.isStockQiQuan(tableItem.MarketID);
                        if (isOption) {
                            optionList.add(codeInfo);
                        }
                    }
                }
            }
        }
        if (index < optionList.size()) {
            PbCodeInfo contractID = optionList.get(index);
            PbGlobalData.getInstance().setCurrentOption(contractID);
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();

            JSONArray data = (JSONArray) getHoldStockObject().get("data");
            if (data == null){
                return;
            }
            String yklx = getPositionVolume(data, contractID);
            // A zero position is shown as an empty field rather than "0".
            yklx = yklx.equalsIgnoreCase("0") ? "" : yklx;

            updateTradeOrderOptionData(yklx, false);
            subscribeHq();
            onCurrentOptionChanged();
            TabLayout.Tab tabAt = tabLayout.getTabAt(3);
            // Selects the fourth tab; getTabAt returns null if fewer tabs exist.
            tabAt.select();
        }
    }

    int orderTypeCode = 100;

    /**
     * With no info, or no quote data, the selector is reset to "选择期权" and covered mode is forced
     * off.
     */
    public void onCurrentSelectOptionChanged(PbCodeInfo info, boolean resetSelect) {
        PbStockRecord stockRecord = new PbStockRecord();
        boolean hasData = false;
        if (info != null){
            hasData = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, info.MarketID, info.ContractID, false);
        }
        if (hasData){
            currentStockRecord = stockRecord;
            currentCodeInfo = info;
            PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
            buyPriceText2.setText(currentStockRecord.ContractName);
            updatePriceViews();
            reloadOptionList();
            updateOptionNavigation();
            if (priceTypePopup != null) {
                priceTypePopup.initSelected();
            }
            refreshPriceLimitAndStep();

            if (resetSelect) {
                setInitPriceAndVolume();
            }else{
                updateOrderPriceBtn();
            }
            resetOptionViews();

            // The -1L value is passed through as is.
            scheduleKmslRequest(-1L);
            if (currentStockRecord.OptionRecord != null) {
                // OptionCP 0 allows covered mode. The checkbox stays locked only for a covered
                // holding ('b') in "3key" mode. Other option types clear and disable covered mode.
                if (currentStockRecord.OptionRecord.OptionCP == 0) {
                    if (lastOpenCloseChar == 'b' && TextUtils.equals(activeKeyMode, "3key") && bdFlag){
                        bdStatusCheckBox.setEnabled(false);
                    }else{
                        bdStatusCheckBox.setEnabled(true);
                    }
                    bdStatusCheckBox.setChecked(bdFlag);
                }else{
                    bdStatusCheckBox.setEnabled(false);
                    bdStatusCheckBox.setChecked(false);
                    bdFlag = false;
                }
            }
            onCurrentOptionChanged();
        }else{
            buyPriceText2.setText("选择期权");
            updatePriceViews();
            reloadOptionList();
            updateOptionNavigation();
            if (priceTypePopup != null) {
                priceTypePopup.initSelected();
            }
            refreshPriceLimitAndStep();

            setInitPriceAndVolume();
            resetOptionViews();
            bdStatusCheckBox.setEnabled(false);
            bdStatusCheckBox.setChecked(false);
            bdFlag = false;
        }
    }


    /**
     * Returns the closable quantity from field "137". The sentinel "-99999999" means it must be
     * computed as field "135" minus the close-frozen and exercise-frozen quantities, floored at 0;
     * for example 10−3−2 gives 5 and 2−3−1 gives 0. A null "137" would throw on equalsIgnoreCase.
     */
    private String getAvailableVolume(JSONObject obj) {//获取可平数量
        JSONObject entity = obj;
        if (entity == null)
            return "0";
        String availabelClose = entity.getAsString("137");
        if (availabelClose.equalsIgnoreCase("-99999999")) {
            //如果是这个数就得自己算了
            String contractID = entity.getAsString("63");
            String exchangeID = entity.getAsString("54");
            boolean isBuy = PbSTD.StringToValue(entity.getAsString("112")) == 0;
            int closePosQty = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetPingDJSL(contractID, exchangeID, isBuy);//平仓冻结数量
            int pingDJSL = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXQ_DJSL(contractID, exchangeID);//行权冻结数量
            int available = (int) PbSTD.StringToValue(entity.getAsString("135"))
                    - closePosQty - pingDJSL;

            available = available < 0 ? 0 : available;
            availabelClose = PbSTD.IntToString(available);
        }
        return availabelClose;
    }

    /**
     * Returns "0" if currentCodeInfo is unset even when contractID is given. With several matching
     * rows, the last one wins.
     */
    private String getPositionVolume(JSONArray data, PbCodeInfo contractID) {
        String volume = "0";
        if (data == null || contractID == null)
            return volume;
        JSONArray jsonArray =  data;
        if (currentCodeInfo == null){
            return volume;
        }
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject object = ((JSONObject) jsonArray.get(index));
                String code = object.getAsString("63");
                String exchid = object.getAsString("54");
                StringBuffer hqcode = new StringBuffer();
                int market = PbTradeData.
                        GetHQMarketAndCodeFromTradeMarketAndCode(exchid, code, hqcode, null);
                String codeName = hqcode.toString();
                if (codeName.equalsIgnoreCase(contractID.ContractID) && market == contractID.MarketID){
                    volume = getAvailableVolume(object);
                }

            }
        }
        return volume;
    }

    /**
     * Builds a close order for the whole closable quantity of a holding row, priced by the
     * "DefaultQuanPingMode_QQ" setting, then runs the profit check with tab index 1.
     */
    private void submitQuickClose(JSONObject obj) {
        JSONObject holdData = obj;
        if (holdData == null)
            return;

        boolean isConnected = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false);
        if (!isConnected){
            Toast.makeText(getActivity(),"交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (holdData != null) {
            String contractName = PbDataTools.getOptionNameForTrade(holdData);
            String contractID = holdData.getAsString("63");
            String closePosQty = getAvailableVolume(holdData);
            mTradeRecord_PC.clear();
            // Despite its name, marketID holds the contract code ("63"); it goes into mStockCode.
            String marketID =  holdData.getAsString("63");
            String exchangeID = holdData.getAsString("54");
            mTradeRecord_PC.mMarketCode = exchangeID;
            mTradeRecord_PC.mStockCode = marketID;
            // The closing side is the opposite of the holding. The covered flag is set only when
            // closing a sell holding, and in the buy branch mBDFlag keeps whatever clear() left.
            // charAt(0) throws on an empty "112".
            if (holdData.getAsString("112").charAt(0) == '0'){
                //买
                mTradeRecord_PC.mMMLB = '1';
            }else{
                //卖
                mTradeRecord_PC.mMMLB = '0';
                String bduedSTR = holdData.getAsString("125");
                char bduedChar = TextUtils.isEmpty(bduedSTR) ? '0' : bduedSTR.charAt(0);
                boolean bdued = bduedChar == '1';
                if (bdued){
                    mTradeRecord_PC.mBDFlag = 1;
                } else {
                    mTradeRecord_PC.mBDFlag =  0;
                }
            }
            int marketId = PbTradeData.GetHQMarketFromTradeMarket(exchangeID, marketID);
            PbStockRecord  stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,(short) marketId,contractID,false);
            int defaultMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ",
                    0);
            String price = getOrderPriceByMode(defaultMode, stockRecord, mTradeRecord_PC.mMMLB, true);
            mTradeRecord_PC.mWTPrice = price;
            mTradeRecord_PC.mWTSL  = closePosQty;
            mTradeRecord_PC.mKPBZ = '1';
            String stockholder = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(exchangeID, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(exchangeID);
            mTradeRecord_PC.mGDZH = stockholder;
            mTradeRecord_PC.mXWH = xwh;

            // The price type is '0' here, independent of the price popup selection.
            mTradeRecord_PC.mSJType = '0';
            mTradeRecord_PC.contractName = contractName;
            ProfitCheckManager.PbTradeInfo  tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
            tradeInfo.wtVolume  = mTradeRecord_PC.mWTSL;
            tradeInfo.averagePrice = getAveragePriceText();

            tradeInfo.wtPrice = mTradeRecord_PC.mWTPrice;
            tradeInfo.BDFlag = mTradeRecord_PC.mBDFlag;
            tradeInfo.KPBZ = mTradeRecord_PC.mKPBZ;
            tradeInfo.MMLB = mTradeRecord_PC.mMMLB;

            tradeInfo.sjType = mTradeRecord_PC.mSJType;
            selectedTabIndex = 1;//平仓
            startPriceCheck2(tradeInfo);
        }
    }

}
