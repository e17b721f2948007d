/*
 * Describes and requests the covered switch for one holding row. The panel base shows describe and
 * availableVolume, and on confirm it sends buildRequest under FUNC_COVERED_SWITCH.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

import net.minidev.json.JSONObject;

/** One-leg strategies of a holding: ordinary to covered (普通转备兑) or covered to ordinary (备兑转普通). */
public class PbOptionCombinedStategyBDZHView extends PbOptionCombinedStrategyPanel {

    public PbOptionCombinedStategyBDZHView() {
    }

    @Override
    protected String describe(JSONObject data) {
        return "策略：" + strategyName(data) + "\n合约：" + data.getAsString(PbOptionCombinedStrategyUtils.HQNAME)
                + "\n可用数量：" + availableVolume(data);
    }

    @Override
    protected int availableVolume(JSONObject data) {
        // The row's "137" value is the upper limit the panel checks the entered quantity against.
        return PbSTD.StringToInt(data.getAsString("137"));
    }

    @Override
    protected String actionText() {
        return "确定";
    }

    @Override
    protected int functionNo() {
        return PbOptionCombinedStrategyUtils.FUNC_COVERED_SWITCH;
    }

    @Override
    protected JSONObject buildRequest(JSONObject data) {
        JSONObject request = new JSONObject();
        // Fields are copied from the row as they stand, except the row's "63" value, which goes
        // out under "786". The base adds "130" and "52".
        request.put("54", data.getAsString("54"));
        request.put("757", data.getAsString("757"));
        request.put("786", data.getAsString("63"));
        request.put("125", data.getAsString("125"));
        return request;
    }
}
