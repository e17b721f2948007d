/*
 * The injector holds two references to the contract's condition: untriggered, filled by an
 * asynchronous query, and model, which the chart reads and edits. Both start as the same empty
 * object. The first setLineTradePrice gives model its own copy. resetLineTradeData, or a new query
 * result, points the two back at one object.
 */
package com.galrero.pbmobile.customui;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.List;

/**
 * Line-trade data of one contract for the landscape charts: the untriggered draw-line condition of
 * the contract (from the cloud service's undone conditions) and the chart's editing state.
 */
public class PbDetailLineTradeDataInjector implements PbLineTradeDataInjector {

    public interface OnLineTradeDataListener {
        void onLineTradeData(PbLineTradeModel data);
    }

    private final PbStockRecord stockRecord;
    /** condition as the cloud service has it */
    private PbLineTradeModel untriggered = new PbLineTradeModel();
    /** condition as shown (differs from untriggered while the line is dragged) */
    private PbLineTradeModel model = untriggered;
    /**
     * Edit mode starts at 1 and resetLineTradeData returns it to 1; other values come only through
     * setEditMode.
     */
    private int editMode = 1;

    public PbDetailLineTradeDataInjector(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
    }

    /**
     * Asks the cloud service for the undone conditions and keeps the first one of this contract;
     * the listener gets the (possibly empty) condition.
     */
    public void getUntriggered(final OnLineTradeDataListener listener) {
        // The answer arrives in the callback, so getLineTradeData returns the previous model until
        // onQueryOver runs; the trailing "1" is passed to the query as it stands.
        PbBindAccountManager.getInstance().queryUnDoneZSZY(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
                PbLineTradeModel found = new PbLineTradeModel();
                // A result that is not a JSONArray, or that has no condition of this contract,
                // leaves found empty, so an earlier condition is replaced by an empty one rather
                // than kept; only the first match is used.
                if (result instanceof JSONArray) {
                    for (Object o : result) {
                        if (o instanceof JSONObject && isOfContract((JSONObject) o)) {
                            found = PbLineTradeModel.fromCondition((JSONObject) o);
                            break;
                        }
                    }
                }
                // Setting both fields also drops any price edit made in model before the answer
                // came.
                untriggered = found;
                model = found;
                if (listener != null) {
                    listener.onLineTradeData(model);
                }
            }

            @Override
            public void onQueryError(Throwable error) {
                // On error both fields stay as they were, and the listener gets the current model,
                // which may hold an edited price.
                if (listener != null) {
                    listener.onLineTradeData(model);
                }
            }
        }, "1");
    }

    private boolean isOfContract(JSONObject condition) {
        if (stockRecord == null) {
            return false;
        }
        // conditionValue is itself JSON text; a missing value becomes the text "null", which does
        // not parse to an object, so such a condition is skipped.
        Object value = JSONValue.parse(String.valueOf(condition.getAsString("conditionValue")));
        if (!(value instanceof JSONObject)) {
            return false;
        }
        Object attach = ((JSONObject) value).get("AttachObject");
        if (!(attach instanceof JSONArray) || ((JSONArray) attach).isEmpty()) {
            return false;
        }
        // Only the Contract of the first attached object is checked, and its code may match either
        // the record's ContractID or its ExchContractID.
        Object contract = ((JSONObject) ((JSONArray) attach).get(0)).get("Contract");
        if (!(contract instanceof JSONObject)) {
            return false;
        }
        String code = ((JSONObject) contract).getAsString("ContractCode");
        return code != null && (code.equals(stockRecord.ContractID) || code.equals(stockRecord.ExchContractID));
    }

    @Override
    public PbLineTradeModel getLineTradeData() {
        return model;
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    @Override
    public void setLineTradePrice(float price) {
        int decimal = stockRecord == null ? 2 : Math.max(0, (int) stockRecord.PriceDecimal);
        // The first price change copies the condition, so untriggered keeps the service's version
        // for a reset; later changes reuse the copy; only the listed fields carry over, and value
        // is written just below.
        if (model == untriggered) {
            PbLineTradeModel copy = new PbLineTradeModel();
            copy.volume = untriggered.volume;
            copy.direction = untriggered.direction;
            copy.offset = untriggered.offset;
            copy.status = untriggered.status;
            copy.conditionId = untriggered.conditionId;
            model = copy;
        }
        // The price is formatted with the record's decimals, or 2 with no record, and a negative
        // count is treated as 0; e.g. 3.14159 with PriceDecimal 3 gives "3.142".
        model.value = String.format("%." + decimal + "f", price);
    }

    @Override
    public void resetLineTradeData() {
        // The edited copy is dropped, so the next setLineTradePrice makes a fresh one from
        // untriggered.
        model = untriggered;
        editMode = 1;
    }
}
