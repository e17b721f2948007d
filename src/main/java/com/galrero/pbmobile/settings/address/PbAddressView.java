/*
 * Builds a vertical list of trade-site rows, one for each trade type that `PbGlobalData` reports
 * as supported. The constructor first reads the trade-server config from the "PbModuleTradeSpeed"
 * module, then loads history accounts for the saved address mode, then builds the rows. Each row
 * shows the server IP only after that type's first account has logged in. It also shows the chosen
 * site name, taken from the first stored account or, failing that, from the config. Tapping a
 * row's choose area opens `PbTradeAddressSelectActivity` for that type, and `refreshViews`
 * rebuilds every row from scratch.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbAddressView extends LinearLayout {

    /**
     * Kept so rows can be inflated and the selection activity started from this view's context.
     */
    private Context context;
    /**
     * Read once at construction; `addTypeRow` uses it only as the fallback source of a site name
     * when a type has no stored account.
     */
    private JSONObject tradeServerConfig;

    public PbAddressView(@NonNull Context context) {
        this(context, null);
    }

    public PbAddressView(@NonNull Context context,@Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PbAddressView(@NonNull Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.context = context;
        // This must run before `initAccountData`, because that call ends in `refreshViews`, and
        // `addTypeRow` reads `tradeServerConfig`.
        initTradeServer();
        initAccountData();
    }

    private void initTradeServer() {
        PbModuleObject moduleObject = new PbModuleObject();
        // The module is looked up by name, and the service instance comes back through the
        // holder's `mModuleObj` field.
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);
        PbTradeSpeedService tradeSpeedService = (PbTradeSpeedService) moduleObject.mModuleObj;
        tradeServerConfig = PbAddressUtils.readTradeServer(tradeSpeedService);
    }

    private void initAccountData() {
        this.setOrientation(LinearLayout.VERTICAL);
        String defaultPosition = "PBFILE_MODE_ZS";
        // The mode falls back to "PBFILE_MODE_ZS" when no mode has been saved under
        // "MySettingConfig".
        String currentMode = PbPreferenceEngine.getInstance().getString("MySettingConfig","pref_key_app_address_mode", defaultPosition);
        PbJYAccountDataManager.getInstance().initHistoryAccountData(context,currentMode);
        refreshViews();
    }

    public void refreshViews(){
        // Clearing first lets repeated calls rebuild the rows without duplicating them. For three
        // supported types, three rows are added in list order, and only the first has its divider
        // made visible.
        this.removeAllViews();
        ArrayList<String> typeList = PbGlobalData.getInstance().getJYSupportTypeArray();
        for (int i = 0; i < typeList.size(); i++){
            addTypeRow(typeList.get(i),i == 0);
        }
    }

    private void addTypeRow(String type,boolean showDivider){
        View view = View.inflate(context, R.layout.pb_address_view,null);
        // The row is attached before its fields are filled, so every later `findViewById` works on
        // the attached row.
        this.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (showDivider){
            view.findViewById(R.id.pb_divider).setVisibility(VISIBLE);
        }

        TextView typeText = view.findViewById(R.id.tv_type);
        String typeName = PbAddressUtils.getTradeTypeName(type);
        String typeTitle = String.format("%s交易当前连接站点:", typeName);
        typeText.setText(typeTitle);

        TextView ipText = view.findViewById(R.id.tv_ip);
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(type);
        // Only the first cid for the type is used; with no cid the IP text keeps its inflated
        // content.
        if (cidArray.size() > 0) {
            int cid = cidArray.get(0);
            PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(user.getCid());
            // 服务器还未请求登录接口，则此处ip为空
            if (tradeData != null && tradeData.mTradeLoginFlag)
                ipText.setText(PbAddressUtils.convertIPAddress(user.getTradeServerIP()));
        }

        TextView chooseTypeText = view.findViewById(R.id.tv_type_choose);
        String chooseTitle = String.format("选择%s交易站点:", typeName);
        chooseTypeText.setText(chooseTitle);

        TextView chooseIpText = view.findViewById(R.id.tv_ip_choose);
        ArrayList<PbUser> userList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(type);
        // The first stored account's server name wins. If that is missing, `getNode1Name` is used,
        // and a null from it leaves the text unchanged.
        if (userList != null && userList.size() > 0){
            chooseIpText.setText(userList.get(0).getTradeServerName());
        } else {
            String pbOverseasServerName = PbAddressUtils.getNode1Name(tradeServerConfig, type);
            if (pbOverseasServerName != null){
                chooseIpText.setText(pbOverseasServerName);
            }
        }

        LinearLayout chooseLayout = view.findViewById(R.id.pb_ll_choose);
        // The lambda captures this row's `type`, so each row opens the selector for its own trade
        // type under the "TRADE_TYPE" extra.
        chooseLayout.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("TRADE_TYPE", type);
            intent.setClass(PbMobileApplication.getInstance(), PbTradeAddressSelectActivity.class);
            context.startActivity(intent);
        });

    }

}
