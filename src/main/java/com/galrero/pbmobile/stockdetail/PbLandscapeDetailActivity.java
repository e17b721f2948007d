/*
 * Builds the contract record from the intent before the fragment exists, hands it to the fragment,
 * and then adds the fragment to the landscape frame. The back key and activity results are passed
 * on to the fragment. On each resume, the fragment's handler becomes the activity's base handler
 * before the base class resumes. Without a code extra the activity finishes at once and no
 * fragment is made.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * Landscape detail page: hosts PbQiQuanDetaiLandscapelFragment (page 801204) for the contract of
 * the extras "market", "code", "groupflag", opened on chart "viewtype" (21 when absent). Back
 * returns the chart type shown to the caller through the fragment's goBack.
 */
public class PbLandscapeDetailActivity extends PbBaseActivity {
    private PbQiQuanDetaiLandscapelFragment mLandscapeFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.pb_hq_detail_landscape_activity);
        mPagerId = 801204;
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        // A missing code ends the activity with mLandscapeFragment left null, which is why
        // onResume, onKeyDown and onActivityResult all check it.
        if (code == null) {
            finish();
            return;
        }
        // A missing market or group flag falls back to 0.
        short market = intent.getShortExtra("market", (short) 0);
        short groupFlag = intent.getShortExtra("groupflag", (short) 0);
        int viewType = intent.getIntExtra("viewtype", 21);

        mLandscapeFragment = new PbQiQuanDetaiLandscapelFragment();
        // The fragment's initView reads the record, so it is handed over before the fragment
        // is added.
        mLandscapeFragment.updateStockData(buildStockRecord(market, code, groupFlag), viewType);
        turnToFragment(null, mLandscapeFragment, R.id.framelayout_landscape_activity, null);
    }

    @Override
    protected void onResume() {
        // The fragment's view (and its handler) exists once the activity has started; the base
        // class registers this handler for page 801204.
        if (mLandscapeFragment != null) {
            mBaseHandler = mLandscapeFragment.getBaseHandler();
        }
        // The order matters: assigning the handler after super.onResume would leave the base class
        // registering the previous handler.
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mLandscapeFragment != null) {
            // Returning true stops the default back handling here, so closing the page is left to
            // goBack.
            mLandscapeFragment.goBack();
            return true;
        }
        // Other keys, and back before any fragment exists, take the normal path.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLandscapeFragment != null) {
            // Results are passed on to the fragment after the base class has seen them.
            mLandscapeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The contract's record from its quote cache (options, futures options, others); when the
     * cache has none, from the name table and the market's group info, then added to the cache.
     */
    private PbStockRecord buildStockRecord(short market, String code, short groupFlag) {
        // The key fields are set first so getData has a record to fill in for this contract.
        PbStockRecord record = new PbStockRecord();
        record.ContractID = code;
        record.MarketID = market;
        record.GroupFlag = groupFlag;
        // Option markets are checked first, and isStockQHQiQuan is asked only when the market is
        // not one. This picks exactly one of three caches, and the same one is used for both
        // lookup and adding.
        boolean isQiQuan = PbDataTools.isStockQiQuan(market);
        boolean isQHQiQuan = !isQiQuan && PbDataTools.isStockQHQiQuan(market, groupFlag);
        PbHQDataManager dataManager = PbHQDataManager.getInstance();
        boolean found;
        if (isQiQuan) {
            found = dataManager.getHQData_QQ().getData(record, market, code, false);
        } else if (isQHQiQuan) {
            found = dataManager.getHQData_QHQQ().getData(record, market, code, false);
        } else {
            found = dataManager.getHQData_Other().getData(record, market, code, false);
        }
        // A cached record is returned just as getData left it; none of the name-table or group
        // fields below are applied.
        if (found) {
            return record;
        }
        // Without a name table, the record keeps only the market, code and group flag from the
        // intent, plus whatever the market info adds.
        PbNameTable nameTable = dataManager.getNameTable(market);
        if (nameTable != null) {
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, market, code);
            record.PriceDecimal = item.PriceDecimal;
            record.PriceRate = item.PriceRate;
            record.VolUnit = item.VolUnit;
            record.ContractName = item.ContractName;
            record.GroupCode = item.GroupCode;
            // The name table's group flag replaces the one taken from the intent.
            record.GroupFlag = item.GroupFlag;
            record.GroupOffset = item.GroupOffset;
            record.ExchContractID = item.ExchContractID;
            record.Multiplier = item.Multiplier;
        }
        // Looked up by the group offset just copied, so this step depends on the name-table step;
        // with no name table, GroupOffset is the new record's default.
        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = dataManager.getMarketInfo()
                .searchMarketGroupInfo(record.MarketID, null, record.GroupOffset);
        PbMarketBasicInfo marketItem = dataManager.getMarketInfo().getItemByMarket(record.MarketID);
        if (marketItem != null) {
            record.MarketCode = marketItem.Code;
        }
        if (groupInfo != null) {
            record.TradeFields = groupInfo.TradeFields;
            // Four elements of the group's start and end arrays are copied into the record's own
            // arrays.
            PbSTD.memcpy(record.Start, groupInfo.Start, 4);
            PbSTD.memcpy(record.End, groupInfo.End, 4);
            // The group info's flag wins over both the intent and the name table.
            record.GroupFlag = groupInfo.Flag;
        }
        // Added to the same cache that was searched, so the record ends up where it was looked
        // for.
        if (isQiQuan) {
            dataManager.getHQData_QQ().addRecord(record, false);
        } else if (isQHQiQuan) {
            dataManager.getHQData_QHQQ().addRecord(record, false);
        } else {
            dataManager.getHQData_Other().addRecord(record, false);
        }
        return record;
    }
}
