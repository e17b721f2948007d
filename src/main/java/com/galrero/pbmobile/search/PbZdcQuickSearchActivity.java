/*
 * Quick-search screen that shows only the futures-option search fragment, under a fixed title and
 * inside the quick-search layout. onPreCreated sets the layout, sets the title and connects the
 * back arrow to finish. It then creates the fragment with setTrade(true), so trade mode is fixed
 * rather than read from the intent, shows it in the content container, and colours the header from
 * the theme.
 */
package com.galrero.pbmobile.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;

//快速搜索
public class PbZdcQuickSearchActivity extends PbBaseActivity implements View.OnClickListener {
    private PbQHQQSelectAllFragment qhqqFragment;
    private TextView titleView;
    private ImageView backButton;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_quick_search_layout);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("期货期权快搜");
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        if (qhqqFragment == null) {
            qhqqFragment = new PbQHQQSelectAllFragment();
        }
        // Trade mode is always on here; no intent extra can change it.
        qhqqFragment.setTrade(true);
        turnToFragment(mCurrentFragment, qhqqFragment, R.id.flayout_content_main, null);

        View v = findViewById(R.id.incl_head_titlebar);
        v.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener, so any other view id is ignored.
        if (v.getId() == R.id.img_public_head_left_back) {// 左侧返回按钮
            finish();
        }
    }
}
