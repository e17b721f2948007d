package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbAppInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSettingAboutActivity extends PbBaseActivity implements View.OnClickListener {
    /**
     * Bytes per megabyte, used to turn Runtime memory figures into MB; for example, 268435456
     * bytes divided by 1048576 gives 256.0.
     */
    public static final float UNIT_M = 1024f * 1024f;
    private ImageView backButton;
    private TextView titleView;
    private View headView;
    private RelativeLayout checkUpdateLayout;
    private TextView latestTitle;
    private TextView checkUpdateText;
    private View lineBeforeCheck;
    private View lineAfterCheck;
    private View versionLayout;
    private View lineBeforeVersion;
    private View lineAfterVersion;
    private TextView versionLabel;
    private ImageView updateIcon;
    private TextView versionText;

    private View dateLayout;
    private View lineBeforeDate;
    private View lineAfterDate;
    private TextView dateLabel;
    private TextView dateText;

    private RelativeLayout helpLayout;

    private TextView copyrightText;
    private TextView companyText;

    private RelativeLayout privacyLayout;
    private TextView privacyText;

    private View sepHelpBefore;
    private View sepHelpAfter;
    private TextView helpText;
    /**
     * Stays null unless PbAppInfo supplies a help URL; the help row is shown only when this is
     * non-empty.
     */
    String helpUrl;

    private String appVersion = "";
    private View aboutLayout;

    private RelativeLayout deviceIdLayout;
    private View sepDeviceBefore;
    private View sepDeviceAfter;
    private TextView deviceIdText;
    private TextView macText;
    private TextView imeiText;

    /**
     * Filled by unregisterLimitReceiver. It is read by registerLimitReceiver and by the update
     * icon's click, so it must be loaded before either one runs.
     */
    private PbUpgradeManager.PbUpdateInfo updateInfo;
    /**
     * Created on the first debug trigger and reused afterwards, so listeners and edit values are
     * reset on each later opening.
     */
    private PbAlertDialog debugDialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_about_activity);
        mPagerId = 805009;
        // Server replies go to messageHandler, which is defined below.
        mBaseHandler = messageHandler;
        appVersion = PbGlobalData.getInstance().getAppVersion();

        // Must run first, because the theme and update-indicator steps that follow use the views
        // it looks up.
        resetResourceConfig();
        registerLimitReceiver();
        registerNetworkChangeReceiver();
    }

    private void resetResourceConfig() {
        aboutLayout = findViewById(R.id.llayout_my_about);
        headView = findViewById(R.id.ind_my_about_head);
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_BanBenShuoMing);
        titleView.setVisibility(View.VISIBLE);
        checkUpdateLayout = findViewById(R.id.rlayout_my_about_check_update);
        latestTitle = findViewById(R.id.tv_zuixintitle);
        checkUpdateText = findViewById(R.id.tv_my_check_update);
        lineBeforeCheck = findViewById(R.id.line_before_check);
        lineAfterCheck = findViewById(R.id.line_after_check);
        versionLayout = findViewById(R.id.rlayout_my_about_version);
        lineBeforeVersion = findViewById(R.id.line_before_version);
        lineAfterVersion = findViewById(R.id.line_after_version);
        versionLabel = findViewById(R.id.tv_my_about_version_field);
        updateIcon = findViewById(R.id.iv_about_version_update);
        updateIcon.setOnClickListener(this);

        versionText = findViewById(R.id.tv_my_about_version);
        versionText.setText(appVersion);
        versionText.setOnClickListener(new View.OnClickListener() {
            // Holds the times of the last three taps, oldest first; the zeros at the start make
            // the first taps fail the time check.
            long mHits[] = new long[3];

            @Override
            public void onClick(View v) {
                // Shifts the window left by one, dropping the oldest tap so the newest can go in
                // the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the last three taps is within 600 ms of now; for
                // example, taps at 1000, 1200 and 1500 ms give 1500 - 1000 = 500, which is at most
                // 600, so the toast shows.
                if (SystemClock.uptimeMillis() - mHits[0] <= 600) {
                    PbSingleToast.makeText(PbSettingAboutActivity.this, "pbver:6.3.0.0(2019-09-27)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dateLayout = findViewById(R.id.rlayout_my_about_version_date);
        lineBeforeDate = findViewById(R.id.line_before_date);
        lineAfterDate = findViewById(R.id.line_after_date);
        dateLabel = findViewById(R.id.tv_my_about_version_date_field);
        dateText = findViewById(R.id.tv_my_about_version_date);
        String versionDate = getResources().getString(R.string.IDS_APP_VERSION_DATE);
        dateText.setText(versionDate);

        dateText.setOnClickListener(new View.OnClickListener() {
            // Same sliding-window scheme as the version text, but it needs ten taps within 3000
            // ms.
            long mHits[] = new long[10];

            @Override
            public void onClick(View v) {
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
                    try {
                        // maxMemory is the heap limit and totalMemory minus freeMemory is the heap
                        // in use now, both divided by UNIT_M to get MB.
                        float maxMemory = Runtime.getRuntime().maxMemory() / UNIT_M;
                        float nowMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / UNIT_M;
                        String desc_max = "Java Heap Max : " + maxMemory + " MB\r\n";
                        String desc_now = "Current used  : " + nowMemory + " MB\r\n";
                        PbSingleToast.makeText(PbSettingAboutActivity.this, desc_max + desc_now, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                    }
                    // Opens the debug dialog after the memory toast, even if reading memory
                    // failed.
                    registerHQBroadCast();
                }
            }
        });

        // The local variable shares the class name PbAppInfo, so inside this method that name
        // refers to the object.
        PbAppInfo PbAppInfo = PbGlobalData.getInstance().getPbAppInfo();
        if (PbAppInfo != null && PbAppInfo.getHelpViewUrl() != null) {
            helpUrl = PbAppInfo.getHelpViewUrl();
        }

        helpLayout = findViewById(R.id.rlayout_my_about_help);
        privacyLayout = findViewById(R.id.pb_rl_privacy_state);

        helpLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        helpText = findViewById(R.id.tv_my_about_help);
        privacyText = findViewById(R.id.pb_tv_privacy_policy);
        sepHelpAfter = findViewById(R.id.view_sep_help_after);
        sepHelpBefore = findViewById(R.id.view_sep_help_before);
        // The help row and its two separators are shown or hidden together, so the layout never
        // keeps orphan separator lines.
        if (helpUrl != null && !helpUrl.isEmpty()) {
            helpLayout.setVisibility(View.VISIBLE);
            sepHelpBefore.setVisibility(View.VISIBLE);
            sepHelpAfter.setVisibility(View.VISIBLE);
        } else {
            helpLayout.setVisibility(View.GONE);
            sepHelpBefore.setVisibility(View.GONE);
            sepHelpAfter.setVisibility(View.GONE);
        }

        deviceIdLayout = findViewById(R.id.rlayout_device_id);
        sepDeviceBefore = findViewById(R.id.view_sep_device_before);
        sepDeviceAfter = findViewById(R.id.view_sep_device_after);
        deviceIdText = findViewById(R.id.tv_device_id);
        macText = findViewById(R.id.tv_device_mac);
        imeiText = findViewById(R.id.tv_device_imei);
        // The MAC address and IMEI are each shown only when non-empty. The same captured values
        // are used later by the copy-to-clipboard listener.
        String macAddr = PbGlobalData.getInstance().getMacAddr();
        if (!TextUtils.isEmpty(macAddr)) {
            macText.setVisibility(View.VISIBLE);
            macText.setText("MAC " + macAddr);
        } else {
            macText.setVisibility(View.GONE);
        }
        String imei = PbGlobalData.getInstance().getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            imeiText.setVisibility(View.VISIBLE);
            imeiText.setText(imei);
        } else {
            imeiText.setVisibility(View.GONE);
        }
        deviceIdLayout.setOnClickListener(v -> {

            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(macAddr)) {
                builder.append("MAC ").append(macAddr).append("\n");
            }
            if (!TextUtils.isEmpty(imei)) {
                builder.append(imei);
            }
            // trim drops the trailing newline when only the MAC is present; for example, "MAC x\n"
            // becomes "MAC x". When neither value exists, the clipboard gets an empty string.
            cmb.setText(builder.toString().trim());
            PbSingleToast.makeText(PbSettingAboutActivity.this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
        });

        companyText = (TextView) findViewByIdAutoCast(R.id.tv_about_company_name);
        companyText.setText(PbAppInfo.getAppCompanyName());
        copyrightText = (TextView) findViewById(R.id.tv_about_copyright_time);
        copyrightText.setText(PbAppInfo.getAppCopyRight());

        ImageView imgIcon = findViewById(R.id.pb_setting_icon);
        int icon = PbGlobalData.getInstance().getPbAppInfo().getIcon();
        // -1 means no icon is configured, and the layout's default background is kept.
        if (-1 != icon) {
            imgIcon.setBackgroundResource(icon);
        }
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null)
                return;
            // Stops here when the base class's preHandleMessage returns false for this message.
            if (false == preHandleMessage(msg))
                return;
            int serviceID = bundle.getInt("reservId");
            int nRet = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Acts only when msg.what is 1002 and functionNO is 56005, passing the JSON data and
            // reservId on to processPopWindow.
            if (1002 == msg.what) {
                if (56005 == nRet) {
                    PbSettingAboutActivity.this.processPopWindow(jData, serviceID);
                }
            }
        }
    };

    /**
     * Despite its name, it only applies theme colors by key to the views found in
     * resetResourceConfig, so it needs those fields to be set first.
     */
    private void registerNetworkChangeReceiver() {
        PbThemeManager.getInstance().setBackgroundColor(aboutLayout, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");

        PbThemeManager.getInstance().setBackgroundColor(checkUpdateLayout, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(lineBeforeCheck, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColor(lineAfterCheck, "c_4_12");
        PbThemeManager.getInstance().setTextColor(latestTitle, "c_1_6");
        PbThemeManager.getInstance().setTextColor(checkUpdateText, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColor(versionLayout, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(lineBeforeVersion, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColor(lineAfterVersion, "c_4_12");
        PbThemeManager.getInstance().setTextColor(versionLabel, "c_1_6");
        PbThemeManager.getInstance().setTextColor(versionText, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColor(dateLayout, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(lineBeforeDate, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColor(lineAfterDate, "c_4_12");
        PbThemeManager.getInstance().setTextColor(dateLabel, "c_1_6");
        PbThemeManager.getInstance().setTextColor(dateText, "c_1_7");

        PbThemeManager.getInstance().setBackgroundColor(helpLayout, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(sepHelpBefore, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColor(sepHelpAfter, "c_4_12");
        PbThemeManager.getInstance().setTextColor(helpText, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColor(privacyLayout, "c_4_15");
        PbThemeManager.getInstance().setTextColor(privacyText, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColor(deviceIdLayout, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(sepDeviceBefore, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColor(sepDeviceAfter, "c_4_12");
        PbThemeManager.getInstance().setTextColor(deviceIdText, "c_1_6");
        PbThemeManager.getInstance().setTextColor(macText, "c_1_1");
        PbThemeManager.getInstance().setTextColor(imeiText, "c_1_1");

        PbThemeManager.getInstance().setTextColor(companyText, "c_1_6");
        PbThemeManager.getInstance().setTextColor(copyrightText, "c_1_6");
    }

    /**
     * Despite its name, it asks the upgrade manager to load app update info; it runs when the
     * check-update row is clicked.
     */
    private void unregisterNetworkChangeReceiver() {
        PbUpgradeManager.getInstance().loadAppUpdateInfo();
    }

    /**
     * Despite its name, it shows the debug dialog, prefilled with the current resource version and
     * the address and port from UpdServerTest.cfg.
     */
    private void registerHQBroadCast() {
        String fileName = "UpdServerTest.cfg";
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName);
        if (debugDialog == null) {
            debugDialog = new PbAlertDialog(PbSettingAboutActivity.this).builder().setTitle("DebugTool").setCancelable(false).setCanceledOnTouchOutside(false).
                    setMsg("设置测试升级服务器地址和端口，第一个填地址，第二个填端口，确认测试后请重启APP！");

        }
        // Extra taps within the ten-tap window can trigger this again, and this check keeps a
        // dialog that is already open from being set up a second time.
        if (debugDialog.isShowing()) {
            return;
        }
        // Prefers the upgrade manager's resource version and falls back to the "appresver"
        // preference. The version line is added only when one of them is non-empty.
        String currentVer = PbUpgradeManager.getInstance().getCurrentResVer();
        if (currentVer == null || currentVer.isEmpty()) {
            PbPreferenceEngine instance = PbPreferenceEngine.getInstance();
            String s = PbGlobalData.getInstance().getAppPreferenceName();
            currentVer = instance.getString(s, "appresver", "");
        }
        if (currentVer != null && !currentVer.isEmpty()) {
            debugDialog.setMsg1("当前版本:" + currentVer, -1);
        }
        debugDialog.setCheckBox(false, "是否重置资源包，重启当次有效");
        PbFileService fileService = new PbFileService(getApplicationContext());
        String content = fileService.readFileWithPath(filePath);
        String addr = "";
        String port = "";
        // Reads LoginType_0.Node1.Address1 and Port1, which is the same structure the confirm
        // button writes. A missing level throws into the empty catch, leaving addr and port as
        // empty strings.
        try {
            if (content != null && !content.isEmpty()) {
                JSONObject jsonObject = (JSONObject) JSONValue.parse(content);
                if (jsonObject == null)
                    throw new Exception();
                JSONObject loginType_0 = (JSONObject) jsonObject.get("LoginType_0");
                if (loginType_0 == null)
                    throw new Exception();
                JSONObject node1 = (JSONObject) loginType_0.get("Node1");
                if (node1 == null)
                    throw new Exception();
                addr = node1.getAsString("Address1");
                port = node1.getAsString("Port1");
            }
        } catch (Exception e) {
        }
        // getAsString can return null for a missing key, so null is changed to an empty string
        // before filling the edit fields.
        if (addr == null) {
            addr = "";
        }
        if (port == null) {
            port = "";
        }
        debugDialog.setEdit(addr, false);
        debugDialog.setEdit2(port);
        // Opens the funcTest H5 page through the UI manager, with page id 900005 passed both in
        // the intent and in the command.
        debugDialog.setPositiveButton("H5测试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开测试H5页面
                String url = PbConfManager.getInstance().getValidUrl("web1/modules/funcTest/index.html");
                Intent mIntent = new Intent();
                mIntent.putExtra("pageId", 900005);
                mIntent.putExtra("url", url);
                PbUICommand command = new PbUICommand(900005, PbSettingAboutActivity.this, mIntent, false);
                PbUIManager.getInstance().execUICommand(command);
                return;
            }
        });
        // Handles the confirm button. Entering "addr" opens the address test screen; any other
        // input saves the reset checkbox and writes the address and port into the config file.
        debugDialog.setNegativeButton("确定测试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = debugDialog.getEditText();
                if ("pobocrash".equalsIgnoreCase(addr.trim())) {
                    int[] crash = null;
                    int value = crash.length;
                    return;
                }
                if ("addr".equalsIgnoreCase(addr.trim())) {
                    startActivity(new Intent(PbSettingAboutActivity.this, PbSystemAddressTestActivity.class));
                    return;
                }
                String port = debugDialog.getEditText2();
                boolean reset = debugDialog.getCheckBoxChecked();
                if (addr == null) {
                    addr = "";
                }
                if (port == null) {
                    port = "";
                }

                PbPreferenceEngine instance = PbPreferenceEngine.getInstance();
                String s = PbGlobalData.getInstance().getAppPreferenceName();
                // The "testreset" preference keeps the checkbox state under the app's preference
                // name.
                instance.saveBoolean(s, "testreset", reset);

                // Builds a one-node LoginType_0 config, with the entered port used as both
                // DefaultPort and Port1. The values are spliced in as raw text, so the dialog
                // prefill reads them back from Node1.
                String configStr = "{\"LoginType\":[\"0\"],\"LoginType_0\":{\"MaxServerCount\":\"5\",\"SpeedType\":\"1\",\"ConnOneTime\":\"2\",\"NodeCount\":\"1\",\"Node1\":{\"NodeName\":\"ceshi\",\"DefaultPort\":\"" + port + "\",\"AddressCount\": \"1\",\"Address1\":\"" + addr + "\",\"Port1\":\"" + port + "\",\"AccTypeCount\": \"1\",\"AccType\": [\"a\"],\"AccTypeName\": [\"客户号\"]}}}";
                if (configStr != null && !configStr.isEmpty()) {
                    PbFileService fileService = new PbFileService(getApplicationContext());
                    fileService.saveFileWithPath(filePath, configStr);
                }
            }
        });

        debugDialog.setButtonColor(0xFF006FFF);
        debugDialog.show();
    }

    /**
     * Despite its name, it sets up the update indicator: it adds a red dot, shows the remote
     * version and makes the row clickable only when an update is needed.
     */
    private void registerLimitReceiver() {
        boolean limitStatus = unregisterLimitReceiver();
        if (limitStatus) {
            Drawable drawable = getResources().getDrawable(R.drawable.pb_red_point);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set to its minimum size or the dot would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            latestTitle.setCompoundDrawables(null, null, drawable, null);
            // Falls back to the installed version when the remote version is null or empty.
            String remoteAppVer = updateInfo.RemoteAppVer;
            if (remoteAppVer != null && !remoteAppVer.isEmpty()) {
                checkUpdateText.setText(remoteAppVer);
            } else {
                checkUpdateText.setText(appVersion);
            }
            updateIcon.setVisibility(View.VISIBLE);
            checkUpdateLayout.setOnClickListener(this);
        } else {
            latestTitle.setCompoundDrawables(null, null, null, null);
            checkUpdateText.setText(appVersion);
            updateIcon.setVisibility(View.GONE);
            checkUpdateLayout.setClickable(false);
        }
    }

    /**
     * Despite its name, it only caches the upgrade manager's update info in updateInfo and returns
     * true when that info exists and bNeedUpdate is set.
     */
    private boolean unregisterLimitReceiver() {
        updateInfo = PbUpgradeManager.getInstance().getAppUpdateInfo();
        if (updateInfo != null && updateInfo.bNeedUpdate == true) {
            return true;
        }
        return false;
    }

    /**
     * Despite its name, it opens helpUrl with an ACTION_VIEW intent. It is reached only from the
     * help row, which is visible only when helpUrl is non-empty.
     */
    private void unregisterHQBroadCast() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // 返回
        if (btnId == R.id.img_public_head_left_back) {
            finish();
        } else if (btnId == R.id.rlayout_my_about_check_update) {
            unregisterNetworkChangeReceiver();
        } else if (btnId == R.id.rlayout_my_about_help) {
            unregisterHQBroadCast();
        } else if (btnId == R.id.iv_about_version_update) {
            // The update icon is visible only in the update-needed branch, where updateInfo was
            // just loaded; Info is opened as a URL.
            startBrowserWithUrl(updateInfo.Info);
        } else if (btnId == R.id.pb_rl_privacy_state) {
            String url = PbGlobalData.getInstance().readFromConfigCenter("privacyPolicy", "url");
            startBrowserWithUrl(url);
        }
    }

    public void startBrowserWithUrl(String url) {
        // A null or empty URL does nothing, so callers can pass config values that may be missing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // When no app can handle the VIEW intent, the exception is caught and logged instead of
        // crashing the screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
