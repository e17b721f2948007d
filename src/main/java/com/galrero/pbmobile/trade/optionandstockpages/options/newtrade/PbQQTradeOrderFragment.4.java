package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.option.QQHqUtils;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.fingerprint.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements
    View.OnClickListener, View.OnTouchListener,
    ReferenceHandlerInterface, ProfitCheckManager.AfterCheck,
    PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {


  private static final int CHECK_MODE_QUERY = 3;

    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentStockRecord = null;
    private PbStockRecord compareRecord = null;

    public boolean mbFok = false;
    private boolean bdFlag = false;

    private TextView bidVolumeText;
    private TextView askVolumeText;
    private TextView buyTotalText;
    private TextView sellTotalText;
    private EditText pb_contract_input_price;
    private EditText pb_contract_input_amount;
    private CheckBox bdCheckBox;
    private View rlBDBTN2;
    private View rlBDBTN4;
    private View rlBDBTN6;
    private View rlBDBTN9;
    private PbAutoScaleTextView contractNameText;
    private PbAutoScaleTextView latestPriceText;
    private PbAutoScaleTextView upDownText;
    private PbAutoScaleTextView upDownRateText;
    private PbQqSJPopWindow popWindow;
    private ArrayList<PbCodeInfo > codeInfoList;
    private int currentOptionIndex = 0;
    public TextView mLeftOptionName;
    public TextView mLeftOptionPrice;
    public TextView mRightOptionName;
    public TextView mRightOptionPrice;
    private View leftOptionView;
    private View rightOptionView;
    private ImageView hq_num_left_arrow;
    private ImageView hq_num_right_arrow;
    // 当前合约在列表中的前一个合约
    private PbStockRecord firstStockRecord = null;
    // 当前合约在列表中的后一个合约
    private PbStockRecord latestStockRecord = null;

    private PbAlertDialog maDialog;
    private int[] KMSLInfo;
    View rootView;
    View contentView;
    View headerView;

  private char lastBuyFlagChar;
  private char lastOpenCloseChar;
  private String orderKeyMode = "3key";
    private String currentTradeTypeStr = "2";
  int state = 0;

  private boolean autoSetInitPrice = true;
  private boolean isAutoRefresh = true;
  private BroadcastReceiver mNameTableReceiver;
  private String currentCodeStr;//记录当前可用委托信息的拼接字段。

    @Override
    public void onResume() {
    PbUiFingerPrintController.getInstance().noticeFingerPrintBinding();
    currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
    // A pick from the list resets the auto-price state and the remembered order key. Any other
    // resume keeps them and turns auto-refresh off.
    if (PbGlobalData.getInstance().getSelectRecordFormLisyView()) {
            //期权
            onCurrentOptionChanged();
      autoSetInitPrice = true;
      currentCodeStr = "";
      lastOpenCloseChar = 'V';
      isAutoRefresh = true;
      PbGlobalData.getInstance().setSelectRecordFormLisyView(false);
    } else {
      isAutoRefresh = false;
    }
    if (currentCodeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(record,
                currentCodeInfo.MarketID, currentCodeInfo.ContractID, false)) {
                currentStockRecord = record;
            }
        }

    if (currentStockRecord != null && currentStockRecord.OptionRecord != null) {
            PbStockRecord record = new PbStockRecord();
      // The compare record is the underlying's quote, looked up in the non-option data. If the
      // lookup fails, the old compareRecord is kept.
      if (null != currentStockRecord && (null != currentStockRecord.OptionRecord) && PbHQDataManager.getInstance().getHQData_Other()
          .getData(record, currentStockRecord.OptionRecord.StockMarket,
              currentStockRecord.OptionRecord.StockCode, true)) {
                compareRecord = record;
            }
        }

    mNameTableReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        ArrayList<Integer> changedMarket = intent
            .getIntegerArrayListExtra("HQ_NAME_TABLE_CHANGED_MARKETS");
        // If the current contract's market table changes and the contract is still listed, the
        // view is refreshed; otherwise the selection is cleared. Only the first matching market is
        // handled.
        if (currentStockRecord != null) {
          // changedMarket comes straight from the intent extra, so a broadcast without it would
          // throw here.
          for (Integer market : changedMarket) {
            if (currentStockRecord.MarketID == market) {
              if (PbHQDataManager.getInstance()
                  .getNameTableItem(currentStockRecord.MarketID, currentStockRecord.ContractID) != null) {
                        //更新合约信息
                onCurrentSelectOptionChanged(PbGlobalData.getInstance().getCurrentOption(), isAutoRefresh);
              } else {
                PbGlobalData.getInstance().setCurrentOption(null);
                compareRecord = null;
                currentCodeInfo = null;
                compareRecord = null;
                onCurrentSelectOptionChanged(null, isAutoRefresh);
              }
              return;
            }
          }
        }
      }
    };
    QQHqUtils.registerNametableChangedBroadcastReceiver(getContext(), mNameTableReceiver);

    if (autoSetInitPrice) {
            bdFlag = false;
            updateOrderDirection();
        }

        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentTradeTypeStr = currentUser.getIncreQueryFlag();
        }

    // The selection is not refreshed while the dialog is showing, so its state is not changed
    // underneath it.
    if (maDialog == null || !maDialog.isShowing()) {
            onCurrentSelectOptionChanged(PbGlobalData.getInstance().getCurrentOption(), isAutoRefresh);
        }

        wtsynflash();

        super.onResume();

    }

    @Override
    public void onPause() {
    isAutoRefresh = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only here, while onResume registers a new one each time it
        // runs.
        dissmissProgress();
        super.onDestroy();
        cancelRefreshTimer();
        cancelCountdownTimer();
    QQHqUtils.unRegisterNametableChangedBroadcastReceiver(mNameTableReceiver, getContext());
    }

    public void updateAllView() {
        wtsynflash();
        updateKMSLView(KMSLInfo);
    }

    public void updateKMSLView(int[] kmslInfo) {
      refreshQuantityViews(kmslInfo);
      updateTotals();
    }

  private void refreshQuantityViews(int[] kmslInfo) {
    String buyPriceText = getOrderPrice('0');
    String sellPriceText = getOrderPrice('1');
    // Negative entries mean unknown and leave the text unchanged. Index 0 is buy and index 2 is
    // sell; a price of "----" or "0" shows 0, and bdFlag forces buy to 0.
    if (kmslInfo[0] >= 0) {
      String str = String.valueOf(kmslInfo[0]);
      if (!buyPriceText.equalsIgnoreCase("----") && !buyPriceText.equalsIgnoreCase("0")) {
        bidVolumeText.setText(str);
      } else {
        bidVolumeText.setText("0");
      }
      if (bdFlag) {
        bidVolumeText.setText("0");
      }
    }
    if (kmslInfo[2] >= 0) {
      String str = String.valueOf(kmslInfo[2]);
      if (!sellPriceText.equalsIgnoreCase("----") && !sellPriceText.equalsIgnoreCase("0")) {
        askVolumeText.setText(str);
      } else {
        askVolumeText.setText("0");
      }
    }
  }

    /**
     * 描述：更新开平
     */
    private void updateOrderDirection(){
        if ( currentStockRecord == null ){
            return;
        }

    if (!hasMatchingOrder()) {
      autoSetInitPrice = true;
      lastOpenCloseChar = 'V';
    }
        // Every caller of this method re-reads the hold list; a null "data" array is treated as no
        // positions and leaves the buttons and flags untouched.
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return;
        }
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            // Rows whose field "135" is exactly "0" are skipped here and in hasMatchingOrder, so
            // the direction is only taken from rows that pass this filter.
            if (TextUtils.equals(jsobj.getAsString("135"), "0")){
                continue;
      }
      // While the initial price is still auto-set, rows with field "125" equal to 1 (counted as
      // combination in updateTotals) are ignored, so they cannot drive the direction.
      if (autoSetInitPrice && PbSTD.StringToValue(jsobj.getAsString("125")) == 1) {
                continue;
            }
            String sztradeMarketID = jsobj.getAsString("54");
            String sztradeCode = jsobj.getAsString("63");
            StringBuffer retCodeInfo = new StringBuffer();
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
      // A row only counts if its trade market and code map back to the current contract's HQ
      // market and code; the code match ignores case.
      if (currentStockRecord.HQRecord == null
          || !(currentStockRecord.HQRecord.MarketID == marketID && currentStockRecord.HQRecord.ContractID
          .equalsIgnoreCase(szCode))) {
                continue;
            }


      // In auto mode a row with no available volume is skipped, so an empty row never flips the
      // direction.
      if (autoSetInitPrice) {
        int askVolume = PbSTD.StringToInt(getAvailableVolume(jsobj));
        if (askVolume <= 0) {
                    continue;
            }
      }
            // The last matching row wins: each match overwrites lastBuyFlagChar and repaints the
            // action button. A field "112" of 0 gives '1', any other value gives '0'.
            float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
            if (orderPrice == 0) {
                lastBuyFlagChar = '1';
            } else {
                lastBuyFlagChar = '0';
            }
            refreshActionButtonBackground();
        }
    }


    /**
     * 描述：更新汇总多头，汇总空头，快速平仓
     */
    private void updateTotals(){
        if ( currentStockRecord == null ){
            return;
        }
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return;
        }
        int buyVolCount = 0;
        int askVolCount = 0;
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            String  sztradeMarketID	        = jsobj .getAsString("54");
            String  sztradeCode	            = jsobj .getAsString("63");
            StringBuffer retCodeInfo        = new StringBuffer();
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
        if (currentStockRecord.HQRecord == null || !(currentStockRecord.HQRecord.MarketID == marketID && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(szCode))) {
                continue;
            }
      float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
      boolean isBuyOpen = (orderPrice == 0);
      boolean isCombinationOpen = (PbSTD.StringToValue(jsobj.getAsString("125")) == 1);

      String sellNumber = getAvailableVolume(jsobj);

      // With bdFlag set, only non-zero-"112" rows flagged as combination are counted, all into
      // buyVolCount, so askVolCount stays 0. Without bdFlag, combination rows are left out and the
      // rest split by "112": a non-zero value counts as buy, zero counts as ask.
      if (bdFlag) {
        if (!isBuyOpen && isCombinationOpen) {
                    buyVolCount += PbSTD.StringToInt(sellNumber);
                }
            } else {
        if (!isCombinationOpen) {
                    if (!isBuyOpen) {
              buyVolCount += PbSTD.StringToInt(sellNumber);
                    } else {
              askVolCount += PbSTD.StringToInt(sellNumber);
                    }
                }
            }

        }
      buyTotalText.setText("" + buyVolCount);
      sellTotalText.setText("" + askVolCount);

    // The totals text is written before the buttons are enabled. updateButtonsEnabled may call
    // updateOrderDirection, which changes lastBuyFlagChar, but it does not change these counts.
    updateButtonsEnabled(buyVolCount, askVolCount);
    }

    /**
     * 描述：0多，1空，2多空共有，3无
     * @return
     */
    private int getPositionStatus(){
        if ( currentStockRecord == null ){
            return -1;
        }
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return -1;
        }
        int buyVolCount = 0;
        int askVolCount = 0;
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            String  sztradeMarketID	        = jsobj .getAsString("54");
            String  sztradeCode	            = jsobj .getAsString("63");
            StringBuffer retCodeInfo        = new StringBuffer();
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
      if (currentStockRecord.HQRecord == null || !(currentStockRecord.HQRecord.MarketID == marketID
          && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(szCode))) {
                continue;
            }
      float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
      boolean isBuyOpen = (orderPrice == 0);
      boolean isCombinationOpen = (PbSTD.StringToValue(jsobj.getAsString("125")) == 1);

      String sellNumber = getAvailableVolume(jsobj);
      // This must stay in step with the counting in updateTotals, or the status code will disagree
      // with the shown totals.
      if (bdFlag) {
        if (!isBuyOpen && isCombinationOpen) {
                    buyVolCount += PbSTD.StringToInt(sellNumber);
                }
            } else {
        if (!isCombinationOpen) {
                    if (!isBuyOpen) {
              buyVolCount += PbSTD.StringToInt(sellNumber);
                    } else {
              askVolCount += PbSTD.StringToInt(sellNumber);
                    }
                }
            }

        }
        // Worked example: buy 3 and ask 0 gives 0; buy 0 and ask 2 gives 1; both above 0 gives 2;
        // both 0 gives 3. -1 comes only from a missing record or a missing data array.
        if (buyVolCount > 0 && askVolCount == 0){
            return 0;
        }
        if ( askVolCount > 0 && buyVolCount == 0 ){
            return 1;
        }
        if ( askVolCount > 0 && buyVolCount > 0 ){
            return 2;
        }
        if ( askVolCount == 0 && buyVolCount == 0 ){
            return 3;
        }
        return -1;
    }

    /**
     * 描述：更新按钮可用状态
     */
    private void updateButtonsEnabled( int buyVolCount,int askVolCount ){
        // The header, root and content views are checked in that order, and only the first visible
        // one has its buttons updated.
        if ( headerView.getVisibility() == View.VISIBLE ){
            rlBDBTN4.setEnabled(buyVolCount > 0);
            rlBDBTN2.setEnabled(askVolCount > 0);
        } else if ( rootView.getVisibility() == View.VISIBLE ){
            rlBDBTN6.setEnabled(askVolCount > 0);
        } else if ( contentView.getVisibility() == View.VISIBLE ){
            if ((buyVolCount < 1) && (askVolCount < 1)) {
                rlBDBTN9.setEnabled(false);
        } else if (autoSetInitPrice && bdFlag) {
                rlBDBTN9.setEnabled(false);
        } else if (lastOpenCloseChar != 'b' && bdFlag) {
          rlBDBTN9.setEnabled(false);
            } else {
        if (autoSetInitPrice) {
          updateOrderDirection();
        } else if ((buyVolCount < 1 || askVolCount < 1) && !hasMatchingOrder()) {
          updateOrderDirection();
        }


        // '1' needs ask volume and '0' needs buy volume. Any other char, such as 'V' or 'b',
        // enables the button as long as at least one side has volume.
        if (lastOpenCloseChar == '1' && askVolCount < 1) {
                    rlBDBTN9.setEnabled(false);
        } else if (lastOpenCloseChar == '0' && buyVolCount < 1) {
                    rlBDBTN9.setEnabled(false);
                } else {
                    rlBDBTN9.setEnabled(true);
                }
            }
        }
    }

    /**
     * 描述：持仓中是否有与记录的拼接字段相同的一条
     */
    private boolean hasMatchingOrder() {
        // An empty currentCodeStr always means no match. onResume clears it when a record is
        // picked from the list.
        if (currentStockRecord != null && !TextUtils.isEmpty(currentCodeStr)) {
            JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
            if ( t0Arr == null ){
                return false;
            }
            for ( int i = 0; i < t0Arr.size(); i++ ) {
                JSONObject jsobj = (JSONObject) t0Arr.get(i);
                if (!TextUtils.equals(jsobj.getAsString("135"), "0")) {
                    String sztradeMarketID = jsobj.getAsString("54");
                    String sztradeCode = jsobj.getAsString("63");
                    StringBuffer retCodeInfo = new StringBuffer();
                    short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
                    String szCode = retCodeInfo.toString();
                    // The HQ code is used in the key only if the mapping gave a non-zero market
                    // and a non-empty code; otherwise the raw trade code is used.
                    if (marketID != 0 && !szCode.isEmpty()) {
                        sztradeCode = szCode;
                    }
                    String field112 = jsobj.getAsString("112");
                    String field125 = jsobj.getAsString("125");
                    // Null fields become "" so concat does not throw. The key is code + "112" +
                    // "125", for example "X" + "0" + "1" gives "X01".
                    if (field112 == null) {
                        field112 = "";
                    }
                    if (field125 == null) {
                        field125 = "";
                    }
                    String codeKey = sztradeCode.concat(field112).concat(field125);
                    if (TextUtils.equals(currentCodeStr, codeKey)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private void requestKMSLDelayed(long delay) {
        if (pb_contract_input_price.getText().length() > 0 && currentStockRecord != null
            && !currentStockRecord.ContractID.isEmpty()) {
            // Runs only when a price has been entered and a contract is set. The task is posted
            // under id 241 with a 500 ms interval; the delay argument is not used.
            PbOptionRequestUtils.postTaskAtInterval(241,
                () -> requestKMSL(currentStockRecord, getPriceModeChar()), 500, false);
        }
    }

    /**
     * 描述：取同标的、同到期月、同类型、同乘数的期权列表，并定位当前合约
     */
    private void updateOptionList() {
        // Clearing first means a missing record leaves an empty list. In that case both neighbour
        // records are set to null and the index goes back to 0.
        codeInfoList.clear();
        if (currentCodeInfo != null && currentStockRecord != null && currentStockRecord.OptionRecord != null) {
            codeInfoList = PbHQDataManager.getInstance().getHQData_QQ()
                .getOptionListFormMultiplier(currentStockRecord.OptionRecord.StockCode,
                    currentStockRecord.OptionRecord.StockMarket,
                    currentStockRecord.OptionRecord.StrikeDateNoDay,
                    currentStockRecord.OptionRecord.OptionCP, currentStockRecord.Multiplier);
            // If the list holds the same market and contract more than once, the last match sets
            // the index. If nothing matches, the previous index is kept.
            for (int i = 0; i < codeInfoList.size(); i++) {
                if (currentCodeInfo.ContractID.equalsIgnoreCase(codeInfoList.get(i).ContractID)
                    && currentCodeInfo.MarketID == codeInfoList.get(i).MarketID) {
                    currentOptionIndex = i;
                }
            }
        } else {
            currentOptionIndex = 0;
        }
        loadAdjacentOptions();
    }

    private void loadAdjacentOptions() {
        int size = codeInfoList.size();
        if (size > 0) {
            // An index outside the list leaves the previous neighbour records unchanged.
            if (currentOptionIndex < size && currentOptionIndex >= 0) {
                if (currentOptionIndex > 0) {
                    // A neighbour record object is reused when it exists, but it is set to null
                    // whenever its quote lookup fails.
                    if (firstStockRecord == null) {
                        firstStockRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(firstStockRecord,
                        codeInfoList.get(currentOptionIndex - 1).MarketID,
                        codeInfoList.get(currentOptionIndex - 1).ContractID, false)) {
                        firstStockRecord = null;
                    }
                }
                if (currentOptionIndex < size - 1) {
                    if (latestStockRecord == null) {
                        latestStockRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(latestStockRecord,
                        codeInfoList.get(currentOptionIndex + 1).MarketID,
                        codeInfoList.get(currentOptionIndex + 1).ContractID, false)) {
                        latestStockRecord = null;
                    }
                }
            }
        } else {
            firstStockRecord = null;
            latestStockRecord = null;
        }
    }

    private void updateAdjacentOptionViews() {
        if (firstStockRecord != null && currentOptionIndex - 1 >= 0
            && currentOptionIndex - 1 < codeInfoList.size() && firstStockRecord.OptionRecord != null) {
            String name = firstStockRecord.ContractName;
            // 名称只保留"购"/"沽"之后的部分
            if (firstStockRecord.OptionRecord.OptionCP == 0) {
                // The name is cut after the given marker character; if the marker is missing,
                // indexOf returns -1 and the whole name is kept.
                name = name.substring(name.indexOf("\u8d2d") + 1);
            } else if (firstStockRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("\u6cbd") + 1);
            }
            mLeftOptionName.setText(name);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(firstStockRecord, 5));
        } else {
            mLeftOptionName.setText("--");
            mLeftOptionPrice.setText("--");
        }
        if (latestStockRecord != null && currentOptionIndex + 1 > 0
            && currentOptionIndex + 1 < codeInfoList.size() && latestStockRecord.OptionRecord != null) {
            String name = latestStockRecord.ContractName;
            if (latestStockRecord.OptionRecord.OptionCP == 0) {
                name = name.substring(name.indexOf("\u8d2d") + 1);
            } else if (latestStockRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("\u6cbd") + 1);
            }
            mRightOptionName.setText(name);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(latestStockRecord, 5));
        } else {
            mRightOptionName.setText("--");
            mRightOptionPrice.setText("--");
        }
        // Navigation is enabled only when a contract with MarketID above 0 is selected. The first
        // and last positions each disable the side that has no neighbour.
        if (currentCodeInfo != null && currentCodeInfo.MarketID > 0) {
            if (currentOptionIndex <= 0) {
                leftOptionView.setEnabled(false);
                leftOptionView.setClickable(false);
                rightOptionView.setEnabled(true);
                rightOptionView.setClickable(true);
                hq_num_left_arrow.setVisibility(View.GONE);
                hq_num_right_arrow.setVisibility(View.VISIBLE);
            } else if (currentOptionIndex < codeInfoList.size() - 1) {
                leftOptionView.setEnabled(true);
                leftOptionView.setClickable(true);
                rightOptionView.setEnabled(true);
                rightOptionView.setClickable(true);
                hq_num_left_arrow.setVisibility(View.VISIBLE);
                hq_num_right_arrow.setVisibility(View.VISIBLE);
            } else {
                leftOptionView.setEnabled(true);
                leftOptionView.setClickable(true);
                rightOptionView.setEnabled(false);
                rightOptionView.setClickable(false);
                hq_num_left_arrow.setVisibility(View.VISIBLE);
                hq_num_right_arrow.setVisibility(View.GONE);
            }
        } else {
            leftOptionView.setEnabled(false);
            leftOptionView.setClickable(false);
            rightOptionView.setEnabled(false);
            rightOptionView.setClickable(false);
            hq_num_left_arrow.setVisibility(View.GONE);
            hq_num_right_arrow.setVisibility(View.GONE);
        }
    }

    public void updateHQView(String volume, boolean initOrder, boolean fromContract) {
        if (currentStockRecord != null) {
            contractNameText.setText(currentStockRecord.ContractName);
            if (popWindow != null) {
                popWindow.initSelected();
            }
            // The price decimal is refreshed on every call before any price text is formatted.
            currentStockRecord.PriceDecimal = getPriceDecimal();
            if (currentStockRecord.OptionRecord != null) {
                if (currentStockRecord.OptionRecord.OptionCP == 0) {
                    // This checkbox is only used for OptionCP 0. For any other type, and when no
                    // contract is selected, it is forced off and bdFlag is cleared.
                    if (lastOpenCloseChar == 'b' && TextUtils.equals(orderKeyMode, "3key") && bdFlag) {
                        bdCheckBox.setEnabled(false);
                    } else {
                        bdCheckBox.setEnabled(true);
                    }
                    bdCheckBox.setChecked(bdFlag);
                } else {
                    bdCheckBox.setEnabled(false);
                    bdCheckBox.setChecked(false);
                    bdFlag = false;
                }
            }
        } else {
            contractNameText.setText("\u9009\u62e9\u671f\u6743");
            bdCheckBox.setEnabled(false);
            bdCheckBox.setChecked(false);
            bdFlag = false;
        }
        if (currentStockRecord != null && initOrder) {
            setInitPriceAndVolume();
            mbFok = false;
            updateFokView(mbFok);
            // The default count setting falls back to 1. The contract volume is used only if the
            // call came from a contract and the preference (default true) is on.
            int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
            boolean useTradeNumber = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "QQ_Contract_Trade_Number", true);
            if (fromContract && useTradeNumber) {
                pb_contract_input_amount.setText(volume);
            } else {
                pb_contract_input_amount.setText(String.valueOf(defaultCount));
            }
        } else {
            // When the order is not being initialised, only the price button is refreshed; the
            // entered price and amount are kept.
            updateOrderPriceBtn();
        }
        updatePriceViews();
        updateAdjacentOptionViews();
    }

    private void updatePriceViews() {
        if (currentStockRecord != null) {
            latestPriceText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
            latestPriceText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 5));
            upDownText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 73));
            upDownText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 73));
            upDownRateText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 72));
            upDownRateText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 72));
        } else {
            int downColor = PbThemeManager.getInstance().getDownColor();
            int upColor = PbThemeManager.getInstance().getUpColor();
            latestPriceText.setTextColor(downColor);
            latestPriceText.setText("----");
            upDownText.setTextColor(downColor);
            upDownText.setText("----");
            upDownRateText.setTextColor(upColor);
            upDownRateText.setText("----");
        }
    }
}
