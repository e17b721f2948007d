/*
 * Describes and requests unwinding a held combination row under FUNC_UNWIND. The request copies
 * the row's market, strategy, combination number and both leg fields as they stand, and the panel
 * base adds the quantity and account.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/** Unwinding (解除组合) a held combination (9005 row) back into its legs. */
public class PbOptionCombinedStategyJCZHView extends PbOptionCombinedStrategyPanel {

    public PbOptionCombinedStategyJCZHView() {
    }

    @Override
    protected String describe(JSONObject data) {
        ArrayList<String> names = new ArrayList<>();
        // Both getHYName calls share names, and describe joins whatever they leave there with "、".
        PbOptionCombinedStrategyUtils.getHYName(data, 0, names);
        PbOptionCombinedStrategyUtils.getHYName(data, 1, names);
        return "组合策略：" + strategyName(data) + "\n组合编号：" + data.getAsString("781")
                + "\n成分合约：" + String.join("、", names) + "\n可用数量：" + availableVolume(data);
    }

    @Override
    protected int availableVolume(JSONObject data) {
        // The row's "137" value caps the entered quantity; describe shows the same number.
        return PbSTD.StringToInt(data.getAsString("137"));
    }

    @Override
    protected String actionText() {
        return "解除组合";
    }

    @Override
    protected int functionNo() {
        return PbOptionCombinedStrategyUtils.FUNC_UNWIND;
    }

    @Override
    protected JSONObject buildRequest(JSONObject data) {
        JSONObject request = new JSONObject();
        request.put("54", data.getAsString("54"));
        request.put("757", data.getAsString("757"));
        request.put("781", data.getAsString("781"));
        request.put("786", data.getAsString("786"));
        request.put("787", data.getAsString("787"));
        return request;
    }
}
