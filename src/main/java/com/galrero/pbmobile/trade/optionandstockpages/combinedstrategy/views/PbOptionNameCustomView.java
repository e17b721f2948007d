/*
 * Renders one or two option legs as text lines, each prefixed with a bracketed side mark and
 * hidden when its name is empty. The JSON overloads pull the leg sides, the names and the covered
 * flag from a combination row or from a single close order. They then share the string overload,
 * which sets both lines through setLine.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * The legs of a combination, one line each: the position side (权 long, 义 short, 备 covered) and
 * the contract name.
 */
public class PbOptionNameCustomView extends LinearLayout {
    private final TextView firstLine;
    private final TextView secondLine;

    public PbOptionNameCustomView(Context context) {
        this(context, null);
    }

    public PbOptionNameCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        firstLine = new TextView(context);
        secondLine = new TextView(context);
        addView(firstLine);
        addView(secondLine);
    }

    private static String sideText(String direction, boolean covered) {
        if (covered) {
            return "备";
        }
        // Covered wins over direction. Otherwise only "0" gives 权, and any other value, null
        // included, gives 义.
        return "0".equals(direction) ? "权" : "义";
    }

    private void setLine(TextView line, String direction, String name, boolean covered) {
        if (TextUtils.isEmpty(name)) {
            line.setVisibility(GONE);
            return;
        }
        line.setVisibility(VISIBLE);
        line.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        // Line breaks are stripped so each leg stays on one line: direction "0", name "ABC",
        // uncovered gives "[权]ABC".
        line.setText(String.format("[%s]%s", sideText(direction, covered), name.replace("\n", "")));
    }

    /** Two legs (or one, when name2 is null) with their sides. */
    public void setView(String direction1, String name1, String direction2, String name2, boolean covered) {
        setLine(firstLine, direction1, name1, covered);
        // Only the first leg can show the covered mark; the second always goes by its direction.
        setLine(secondLine, direction2, name2, false);
    }

    /** The legs of a combination row (9005/9009): leg types 766/770, leg names from the quotes. */
    public void setView(JSONObject combination, ArrayList<String> names) {
        if (combination == null) {
            // All-null input hides both lines, clearing anything shown before.
            setView(null, null, null, null, false);
            return;
        }
        boolean covered = "1".equals(combination.getAsString("125"));
        String name1 = PbOptionCombinedStrategyUtils.getHYName(combination, 0, names);
        String name2 = PbOptionCombinedStrategyUtils.getHYName(combination, 1, names);
        // Leg sides come from "766" and "770", and each falls back through legType when blank.
        setView(legType(combination, "766"), name1, legType(combination, "770"), name2, covered);
    }

    /** A single-leg close order of a combination: the order's own contract and side. */
    public void setDBNameView(JSONObject order) {
        if (order == null) {
            setView(null, null, null, null, false);
            return;
        }
        String name = order.getAsString("64");
        if (TextUtils.isEmpty(name)) {
            // The order's "63" value stands in when "64" is blank.
            name = order.getAsString("63");
        }
        // A close order is one leg, so the second line is hidden by its null name.
        setView(order.getAsString("112"), name, null, null, "1".equals(order.getAsString("125")));
    }

    private static String legType(JSONObject combination, String key) {
        String value = combination.getAsString(key);
        if (TextUtils.isEmpty(value)) {
            // The fallback is looked up by the field key and the row's "757" value.
            value = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList(key, combination.getAsString("757"));
        }
        return value;
    }
}
