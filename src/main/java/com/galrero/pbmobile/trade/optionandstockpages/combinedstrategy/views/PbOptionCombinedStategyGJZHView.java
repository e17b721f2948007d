/*
 * Describes and requests the build of a two-leg combination from a pair row whose MYKEY0 and
 * MYKEY1 entries hold the two holdings. The strategy fields come from the pair row itself and the
 * contracts from each leg. The panel base sends the request under FUNC_BUILD.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;

import net.minidev.json.JSONObject;

/** Building (构建组合) a two-leg combination from a pair of holdings {MYKEY0, MYKEY1}. */
public class PbOptionCombinedStategyGJZHView extends PbOptionCombinedStrategyPanel {

    public PbOptionCombinedStategyGJZHView() {
    }

    /**
     * A missing or non-object leg yields an empty object, so reads of it give absent fields
     * instead of a ClassCastException.
     */
    private static JSONObject leg(JSONObject data, String key) {
        Object leg = data.get(key);
        return leg instanceof JSONObject ? (JSONObject) leg : new JSONObject();
    }

    @Override
    protected String describe(JSONObject data) {
        JSONObject first = leg(data, PbOptionCombinedStrategyUtils.MYKEY0);
        JSONObject second = leg(data, PbOptionCombinedStrategyUtils.MYKEY1);
        return "组合策略：" + strategyName(data)
                + "\n第一腿：" + first.getAsString(PbOptionCombinedStrategyUtils.HQNAME) + "  可用" + first.getAsString("137")
                + "\n第二腿：" + second.getAsString(PbOptionCombinedStrategyUtils.HQNAME) + "  可用" + second.getAsString("137");
    }

    @Override
    protected int availableVolume(JSONObject data) {
        int first = PbSTD.StringToInt(leg(data, PbOptionCombinedStrategyUtils.MYKEY0).getAsString("137"));
        int second = PbSTD.StringToInt(leg(data, PbOptionCombinedStrategyUtils.MYKEY1).getAsString("137"));
        // Both legs are consumed together, so the smaller holding limits the build: legs with 5
        // and 3 available allow 3.
        return Math.min(first, second);
    }

    @Override
    protected String actionText() {
        return "构建组合";
    }

    @Override
    protected int functionNo() {
        return PbOptionCombinedStrategyUtils.FUNC_BUILD;
    }

    @Override
    protected JSONObject buildRequest(JSONObject data) {
        JSONObject first = leg(data, PbOptionCombinedStrategyUtils.MYKEY0);
        JSONObject second = leg(data, PbOptionCombinedStrategyUtils.MYKEY1);
        JSONObject request = new JSONObject();
        // The market comes from the first leg only. The first leg's "63" goes under "786" and the
        // second leg's under "787".
        request.put("54", first.getAsString("54"));
        request.put("757", data.getAsString("757"));
        request.put("786", first.getAsString("63"));
        request.put("787", second.getAsString("63"));
        return request;
    }
}
