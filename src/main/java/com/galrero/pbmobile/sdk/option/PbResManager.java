/*
 * Reads and switches the stored address (res) type, kept under "pref_key_app_address_mode" in
 * "MySettingConfig" with default "PBFILE_MODE_ZS", and logs out trading accounts and restarts the
 * quote module.
 */
package com.galrero.pbmobile.sdk.option;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbHQModule;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbResManager {
    /**
     *
     * @param extra
     * @return false: 不需要拷贝，true：需要拷贝res:extra中包含的restype与当前SettingConfigRes类型不同
     */
    // 从extra中得到restype，判断是否需要copy
    public boolean needCopyRes(Bundle extra) {
        // Returns true only for a non-null PB_RES_TYPE that differs from the stored mode; for
        // example "A" against stored "PBFILE_MODE_ZS" gives true, while a missing or non-string
        // value gives false.
        if (null == extra) {
            return false;
        }
        String restype = extra.getString("PB_RES_TYPE");

        String cfgRestype = PbPreferenceEngine.getInstance().getString("MySettingConfig", "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        boolean resChanged = restype != null && !restype.equals(cfgRestype);
        return resChanged;
    }

    // 取出当前用户配置的地址类型
    public String getCurrentResType(Context context) {
        // Mode 0 is MODE_PRIVATE; this reads the same key straight from SharedPreferences instead
        // of through PbPreferenceEngine.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MySettingConfig", 0);
        String restype = sharedPreferences.getString("pref_key_app_address_mode", "PBFILE_MODE_ZS");
        return restype;
    }

    public static void exitHQ() {
    }

    // trade:登出所有账号，hq:重启行情模块
    public void exitRes() {
        PbJYDataManager.getInstance().logoutAllAccount(0, 0);
        PbHQModule.getInstance();
        PbHQModule.getInstance().reStart();
    }

    // 地址类型变更时切换地址模式
    public void switchResType(String restype, Application application) {
        // PbPreferenceEngine is set up first so needCopyRes can read the stored mode; the address
        // mode is switched only when the type differs.
        PbPreferenceEngine.getInstance().init(application);
        Bundle extra = new Bundle();
        extra.putString("PB_RES_TYPE", restype);
        boolean needcopy = needCopyRes(extra);
        if (needcopy) {
            PbAddressUtils.switchAddressMode(restype);
        }
    }
}
