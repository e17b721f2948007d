/*
 * Shows the picked HQ site and the trade address block, and applies a new HQ site choice returned
 * by the picker. The HQ text is rebuilt from the stored index every time it is shown. The trade
 * view is refreshed on every resume, so changes made on other pages appear when the user returns.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

/**
 * Page 805008, server addresses: the HQ block shows the picked HQ site and opens the site picker,
 * whose choice (result 22, "hq_server_index": 0 automatic, k the k-th site) is applied to the HQ
 * engine at once; the trade block holds a PbAddressView (one row per trade login type).
 */
public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener {
    private static final int REQUEST_HQ_SITE = 22;
    protected boolean isForTest;
    private TextView hqSiteText;
    private PbAddressView addressView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 805008;
        setContentView(R.layout.pb_system_address_activity);
        // The activity itself handles the title's clicks, and onClick finishes the page on the
        // back button id.
        processTitle(this, "站点设置");
        hqSiteText = findViewById(R.id.pb_tv_hq_site);
        findViewById(R.id.ll_hq_address).setOnClickListener(this);
        addressView = findViewById(R.id.pb_address_view);
        // Protected so a subclass can change which blocks show. It runs before the HQ text is
        // filled in.
        setAddressVisibility();
        showHqSite();
    }

    protected void setAddressVisibility() {
        findViewById(R.id.ll_hq_address).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_trade_address).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addressView.refreshViews();
    }

    private void showHqSite() {
        // The stored index is 1-based into getHqServerSite's combined list. An index of 0, or one
        // past the end after sites were removed, shows the automatic text. For example, index 2
        // with three sites shows the second site's ip:port1.
        int index = PbPreferenceEngine.getInstance().getInt("MySettingConfig", PbAddressUtils.getHqServerIndexKey(), 0);
        ArrayList<PbAddressAdapter.AddressBean> sites = PbAddressUtils.getHqServerSite();
        if (index > 0 && index <= sites.size()) {
            PbAddressAdapter.AddressBean site = sites.get(index - 1);
            hqSiteText.setText(site.ip + ":" + site.port1);
        } else {
            hqSiteText.setText("自动选择");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        } else if (v.getId() == R.id.ll_hq_address) {
            Intent intent = new Intent(this, PbHQSiteSelectActivity.class);
            intent.putExtra("siteType", PbHQSiteSelectActivity.SELECTOR_HQ_SITE);
            startActivityForResult(intent, REQUEST_HQ_SITE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code 22, not the request code, so any result of 22 carrying data is
        // applied.
        if (resultCode == 22 && data != null) {
            int index = data.getIntExtra("hq_server_index", 0);
            PbModuleObject moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
            if (moduleObject.mModuleObj != null) {
                PbHQService hqService = (PbHQService) moduleObject.mModuleObj;
                // Converts to the engine's 0-based index, where -1 means automatic: index 0
                // becomes -1 and index 3 becomes 2. The reconnect then applies it.
                hqService.setSpecficServer(index > 0 ? index - 1 : -1);
                hqService.HQReConnect(-1);
            }
            // Runs even when the HQ module is missing, so the text still follows the stored pick.
            showHqSite();
        }
    }
}
