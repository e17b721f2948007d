/*
 * A side-drawer settings panel. It inflates the menu layout into itself and wires each text item
 * to close the drawer, then open its settings screen. A two-button switch chooses between the
 * Theme_White and Theme_Black themes through PbThemeManager. The switch's checked side is kept in
 * step with the current theme id at setup and on every theme change via refreshMenuItemUiTheme.
 * The drawer reference may be null, in which case closeDrawer does nothing. The one-argument
 * constructor builds no content.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqSettingMenuDrawer extends LinearLayout implements PbOnThemeChangedListener {
    public static final String TAG = "PbHqSettingMenuDrawer";
    public Context mContext;
    private View menuView;

    private DrawerLayout drawer;

    private PbHqDrawerMenuItemSwitch themeSwitch;
    private boolean themeDirty;

    /**
     * The drawer is stored before initView so the click handlers can close it. The AttributeSet
     * constructor leaves it null.
     */
    public PbHqSettingMenuDrawer(Context context, DrawerLayout drawer, Void unused) {
        super(context);
        this.drawer = drawer;
        initView(context);
    }

    public PbHqSettingMenuDrawer(Context context) {
        super(context);
    }

    public PbHqSettingMenuDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.mContext = context;
        // With this view as root, inflate attaches the layout and returns this same view, so
        // menuView refers to the drawer itself.
        menuView = LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_drawer_menu, this);

        Log.d(TAG, "initView: getContext()" + (getContext().equals(context)));
        PbHqDrawerMenuItemText itemMyHqSetting = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_my_hq_setting);
        itemMyHqSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                launchActivity(PbMyHqHeadSettingActivity.class);

            }
        });


        PbHqDrawerMenuItemText titleSettingMenu = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_title_setting);
        titleSettingMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                launchActivity(PbTitleSettingActivity.class);
            }
        });

        PbHqDrawerMenuItemText alertItem = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_yujing);
        alertItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                onAlertClick();

            }
        });
        // Hidden right after wiring. Its handler closes the drawer and goes through onAlertClick's
        // gate.
        alertItem.setVisibility(View.GONE);

        themeSwitch = (PbHqDrawerMenuItemSwitch) findViewById(R.id.pb_menu_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // Index 0 means white, anything else black. The case-insensitive comparison avoids asking
        // for the theme already in use, and the drawer closes either way.
        themeSwitch.setOnRadioButtonCheckedListener(checkedIndex -> {
            String currentId = PbThemeManager.getInstance().getCurrentThemeId();
            PbLog.d(TAG, "currentId:" + currentId + ",pos=" + checkedIndex);
            if (checkedIndex == 0) {
                if (!"Theme_White".equalsIgnoreCase(currentId))
                    PbThemeManager.getInstance().changeTheme("Theme_White");
            } else {
                if (!"Theme_Black".equalsIgnoreCase(currentId))
                    PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
            closeDrawer();
        });
        // Runs after the listener is set. If it changes the checked button, the listener runs:
        // changeTheme is skipped because the id already matches, but closeDrawer is still called.
        refreshMenuItemUiTheme();

        PbHqDrawerMenuItemText warningItem = (PbHqDrawerMenuItemText) findViewById(R.id.pb_menu_alert_setting);
        warningItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                launchActivity(PbAlertSettingActivity.class);
            }
        });

    }

    /**
     * Depends on mContext, which only initView assigns.
     */
    private void launchActivity(Class<?> activity) {
        Intent intent = new Intent(mContext, activity);
        mContext.startActivity(intent);
    }

    private void closeDrawer() {
        if (drawer != null)
            drawer.closeDrawers();
    }

    @Override
    public void onThemeChanged() {
        PbLog.d(TAG, "onThemeChanged: ");
        // The cast holds because menuView is this LinearLayout.
        PbViewTools.traversalViewTheme((ViewGroup) menuView);
        refreshMenuItemUiTheme();
    }

    /**
     * Unlike the listener, this uses a case-sensitive comparison. Any other id, including null,
     * selects the right-hand (black) button.
     */
    public void refreshMenuItemUiTheme() {
        if (themeSwitch != null) {
            String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
            if ("Theme_White".equals(currentThemeId)) {
                themeSwitch.setSelection(0);
            } else {
                themeSwitch.setSelection(1);
            }
        }
    }

    protected void onAlertClick() {

        // When alerts are not enabled, the registration page is shown instead of the alert
        // settings.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        PbYTZUtils.startAlertSettingActivity(mContext, 0, "");

    }
}
