/*
 * Builds a single padded TextView in code and shows the title extra both in that view and as the
 * window title.
 */
package com.galrero.pbmobile.stockdetail.common.news;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the news item the list was tapped on (extras "news_id", "typeid", "news_title").
 */
public class PbNewsDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        // 16 dp converted to pixels; for example, density 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        // A missing extra gives null, which leaves the view empty.
        titleView.setText(getIntent().getStringExtra("news_title"));
        setContentView(titleView);
        setTitle(getIntent().getStringExtra("news_title"));
    }
}
