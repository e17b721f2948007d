/*
 * Base container fragment for a quote detail screen. It inflates a shared layout with a view
 * flipper, a radio-button frame, a title frame, a connection-state bar and a bottom trade bar, and
 * subclasses fill the frames through abstract hooks. initView runs in a fixed order: page id,
 * subclass radio group and title, the handler, the subclass hook, module and button lookups, then
 * theming. Colours are looked up by string id in the theme manager, so the screen follows the
 * current theme. Subclasses can rely on the public fields only once initView has returned.
 */
package com.galrero.pbmobile.stockdetail.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.stockdetail.common.kline.PbWuDangSwitchButton;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 行情详情界面容器
 */

public abstract class PbHqDetailBaseFragment extends PbBaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        PbOnDrawerListener, ReferenceHandlerInterface {

    /**
     * Six-slot request code array, created in initModules; it is null until then, including while
     * initViewsOnViewCreated runs.
     */
    public int[] mRequestCode;
    /**
     * Both receiver and owner take the subclass page id in initView.
     */
    public int mReceiver;
    public int mOwner;
    /**
     * Quote and self-stock module handles, filled by queryModule in initModules, which runs after
     * the subclass hook.
     */
    public PbModuleObject mHQModule;
    public PbModuleObject mSelfModule;

    /**
     * The three bottom buttons are looked up in initModules, not earlier in initView, so they are
     * null while initViewsOnViewCreated runs.
     */
    public Button mTradeBtn;
    public Button mFastBuy;
    public Button mFastSell;

    public ViewFlipper mViewFlipper;

    public RadioGroup mRadioGroup;
    public PbBaseTitle mTitleContentView;
    public View mView_bottomTrade;
    private View mRootView;
    private PbWuDangSwitchButton mSwitchButton;

    @Override
    public View initView() {
        mRootView = View.inflate(getContext(), R.layout.pb_hq_detail_base_fragment, null);
        mView_bottomTrade = mRootView.findViewById(R.id.pb_hq_detail_bottom_trade);

        // The page id feeds the inherited mPagerId and also serves as both receiver and owner for
        // this page.
        mPagerId = getPageId();
        mReceiver = mOwner = getPageId();
        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.pb_hq_detail_view_flipper);
        mSwitchButton = (PbWuDangSwitchButton) mRootView.findViewById(R.id.pb_trendline_rightView_switch_button);

        FrameLayout radioFrame = (FrameLayout) mRootView.findViewById(R.id.pb_hq_detail_radio_button_frame);
        // The subclass supplies the radio group; registering this fragment as its listener before
        // adding it to the frame routes tab changes to this fragment's onCheckedChanged.
        mRadioGroup = getRadioGroup();
        mRadioGroup.setOnCheckedChangeListener(this);
        radioFrame.addView(mRadioGroup);

        FrameLayout titleFrame = (FrameLayout) mRootView.findViewById(R.id.pb_hq_detail_title_frame);
        mTitleContentView = getTitleContentView();
        titleFrame.addView(mTitleContentView);


        // The handler is created before the subclass hook, so the hook can already use
        // mBaseHandler.
        mBaseHandler = new ReferencePbHandler(this);
        initViewsOnViewCreated();

        // initModules must come before applyTheme, because applyTheme styles mFastBuy and
        // mFastSell, which are only looked up in initModules and would otherwise be null.
        initModules();
        applyTheme();

        return mRootView;
    }

    /**
     * The connection bar and its two lines are styled by view id through the theme manager, which
     * finds them under mRootView.
     */
    private void applyTheme() {
        mRootView.setBackgroundColor(getColor("c_5_9"));
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.rl_hq_connect_state, "c_8_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.line_hq_connect_state_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.line_hq_connect_state_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_hq_connect_state, "c_1_5");

        mViewFlipper.setBackgroundColor(getColor("c_5_9"));

        mRadioGroup.setBackgroundColor(getColor("c_2_8"));
        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();
        // Only RadioButton children get the state-list text colour; any other child the subclass
        // puts in the group keeps its own colour.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View childYiew = mRadioGroup.getChildAt(i);
            if (childYiew instanceof RadioButton) {
                ((RadioButton) childYiew).setTextColor(colorStateList);
            }
        }

        mView_bottomTrade.setBackgroundColor(getColor("c_3_4"));
        mFastBuy.setBackgroundColor(getColor("c_6_1"));
        mFastBuy.setTextColor(getColor("c_1_5"));
        mFastSell.setBackgroundColor(getColor("c_6_2"));
        mFastSell.setTextColor(getColor("c_1_5"));
    }

    private void initModules() {
        mHQModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModule);
        mSelfModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, mSelfModule);

        mRequestCode = new int[6];

        // mConnectStateLayout and mConnectStateText are inherited fields that are bound here from
        // the shared layout.
        mConnectStateLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mRootView.findViewById(R.id.tv_hq_connect_state);

        mFastBuy = (Button) mRootView.findViewById(R.id.btn_detail_buttom_buy);
        mFastSell = (Button) mRootView.findViewById(R.id.btn_detail_buttom_sell);
        mTradeBtn = (Button) mRootView.findViewById(R.id.btn_detail_buttom_trade);

    }


    protected abstract int getPageId();

    protected abstract RadioGroup getRadioGroup();

    protected abstract PbBaseTitle getTitleContentView();


    protected abstract void initViewsOnViewCreated();

    /**
     * The caller chooses T. Because the cast is unchecked, a mismatch with the layout's root view
     * only fails, with ClassCastException, where the result is assigned.
     */
    public <T extends View> T getInflatedView(Context context, @LayoutRes int resId) {
        return (T) View.inflate(context, resId, null);
    }

    @SuppressWarnings("ConstantConditions")
    public int getColor(String colorId) {
        return PbThemeManager.getInstance().getColorById(colorId);
    }

}
