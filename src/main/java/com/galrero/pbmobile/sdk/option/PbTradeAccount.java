/*
 * Static helpers over PbJYDataManager that check whether the current trade account is logged in
 * and log out the current connection of login type "6".
 */
package com.galrero.pbmobile.sdk.option;

import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;

public class PbTradeAccount {
    public static boolean isAccountOnline() {
        return PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag;
    }

    public static int exitLogin() {
        String loginType = "6";
        ArrayList<Integer> connectIdArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        if (connectIdArray == null || connectIdArray.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < connectIdArray.size(); i++) {
            Integer cid = connectIdArray.get(i);
            // Only the current connection is logged out, even when several of this type are
            // online; 1 means done, and -1 means none are online or the current one is not among
            // them.
            if (PbJYDataManager.getInstance().getCurrentCid() == cid) {
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                // 资金账号退出登录
                PbJYDataManager.getInstance().logoutAccount(cid);
                PbJYDataManager.getInstance().clearCurrentCid();
                // 清空盈亏拉取合约列表
                ProfitCheckManager.getInstance().clearContractMap();
                return 1;
            }
        }
        return -1;
    }
}
