/*
 * Callback contracts that pass a row's JSON object, or any object, from list rows and panels back
 * to their owner; the class only groups the interfaces and holds no state.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import net.minidev.json.JSONObject;

/**
 * Callbacks of the trade list rows and panels.
 */
public class PbCallBack {

    public interface onObjectCallback {
        void onObjectCallback(Object object);
    }

    public interface OptionStrategyCreateCallback {
        void onStrategyChoosed(JSONObject json);
    }

    public interface OptionStrategyCCCallback {
        void onContractRemoved(JSONObject json);

        void onSingleUnwind(JSONObject json);
    }

    public interface OptionStrategyWTCallback {
        void onStrategyWTCancelWT(JSONObject json);
    }
}
