/*
 * A PopupWindow built in code: a vertical container holding a hidden title and a ListView, full
 * width and as tall as its content. setContent fills the list and shows or hides the title.
 */
package com.galrero.pbmobile.trade.threev;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A list that slides up from the bottom of the page: an optional title and the rows of an adapter.
 */
public class Pb3vBottomListPop extends PopupWindow {
    private final LinearLayout container;
    private final TextView titleView;
    private final ListView listView;

    public Pb3vBottomListPop(Activity activity) {
        super(activity);
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // The theme colour is read once, here at construction.
        container.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        titleView = new TextView(activity);
        titleView.setVisibility(android.view.View.GONE);
        container.addView(titleView);
        listView = new ListView(activity);
        container.addView(listView);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside close the pop-up. The fully
        // transparent background drawable is set because older platform versions need a background
        // for outside taps to dismiss the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /** The rows, and a title above them when title is not null. */
    public void setContent(BaseAdapter adapter, Object title) {
        listView.setAdapter(adapter);
        if (title != null) {
            // String.valueOf turns any object into text, so an int resource id would show as
            // digits, not as the resource's string.
            titleView.setText(String.valueOf(title));
            titleView.setVisibility(android.view.View.VISIBLE);
        } else {
            // Hidden again on null, so a reused pop-up does not keep an older title.
            titleView.setVisibility(android.view.View.GONE);
        }
    }
}
