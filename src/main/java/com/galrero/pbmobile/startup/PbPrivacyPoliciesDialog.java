/*
 * Shows a full-screen, non-cancelable consent dialog for the privacy policy and user agreement,
 * using text from PbPrivacyPoliciesUtils and PbGlobalData. The agree and refuse buttons stay
 * hidden behind a next-page control until one of three things happens: the reader scrolls to the
 * end of the text, the text already fits, or next page is tapped five times. Every switch between
 * the two states goes through updateConfirmState on the given handler. Refusing stores the negated
 * policy version and calls onGuideMode. Agreeing calls onConfirm and records the version, after a
 * server acknowledgement when a mark URL is configured.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbSimpleDialog;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 隐私政策弹窗
 */
public class PbPrivacyPoliciesDialog extends PbSimpleDialog {
    /**
     * Handler that runs every visibility switch in updateConfirmState; when it is null, the
     * buttons keep the visibility the layout gives them.
     */
    private Handler handler;
    private View rootLayout;//根视图
    private PbTextView ltvPrivacyTitle;//标题
    private PbTextView ltvPrivacyContent;//内容
    private PbTextView btnAgree;//同意按钮
    private PbTextView btnRefuse;//不同意按钮
    private TextView ltvPrivacyHint;
    private PbLinearlayout confirmLayout;
    private View nextPageView;

    private NestedScrollView contentScrollView;

    /**
     * Viewport height of the scroll view, 0 until the first layout pass; the scroll and next-page
     * logic compare scrollY plus this value against totalTextHeight.
     */
    int contentMeasuredHeight = 0;//下拉控件的高度
    /**
     * Full measured height of the content text, computed once in initViews before layout.
     */
    int totalTextHeight = 0;//显示的文本框的总高度
    private String buttonTips;//按钮上方的提示语
    //滑底或者累计点击按钮5次后，固定显示同意/不同意，不受上、下拉的影响
    private int nextClickCount = 0;//点击下一页的次数
    /**
     * Last state posted by updateConfirmState; from the fifth next-page tap on, the buttons are
     * forced visible only while this is still false.
     */
    private boolean bottomReached = false;//滑到底标签
    private PbPrivacyDialogInter listener;//弹窗操作的回调接口

    private PbPrivacyPoliciesUtils policiesUtils;

    public PbPrivacyPoliciesDialog(Context context, Handler handler, PbPrivacyDialogInter listener) {
        super(context);
        this.handler = handler;
        this.listener = listener;
        policiesUtils = new PbPrivacyPoliciesUtils();
        buttonTips = PbGlobalData.getInstance().readFieldFromPrivacy("buttonTips");

        // Paired with the hookMacAddress call in show(), so the hook is closed however the dialog
        // is dismissed.
        setOnDismissListener(dialog -> {
            HookMacAddressUtils.closeHookMacAddress();
        });
    }

    /**
     * 设置界面
     */
    @Override
    public View setContentView(Context context) {
        return View.inflate(context, R.layout.pb_privacy_dialog, null);
    }

    @Override
    public int getWidth(Context context) {
        DisplayMetrics dm = PbViewTools.getScreenSize(context);
        return dm.widthPixels;
    }

    @Override
    public int getHeight(Context context) {
        DisplayMetrics dm = PbViewTools.getScreenSize(context);
        return dm.widthPixels;
    }

    @Override
    protected ViewGroup.LayoutParams getLayoutParam() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return lp;
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initViews(final View view) {
        // Back presses and outside touches can't cancel the dialog, so the user has to pick one of
        // the two buttons to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rootLayout = findViewById(R.id.rlayout_privacy);
        rootLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        String privacyTitle = PbGlobalData.getInstance().readFieldFromPrivacy("title");
        ltvPrivacyTitle = (PbTextView) findViewById(R.id.ptv_privacy_title);
        ltvPrivacyTitle.setText(privacyTitle);

        SpannableStringBuilder sbContent = policiesUtils.getPrivacyContent();
        ltvPrivacyContent = (PbTextView) findViewById(R.id.ptv_privacy_content);
        // LinkMovementMethod is needed for the ClickableSpans from getPrivacyContent to receive
        // taps.
        ltvPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        ltvPrivacyContent.setText(sbContent);

        nextPageView = findViewById(R.id.next_page);

        confirmLayout = (PbLinearlayout) findViewById(R.id.layout_confirm);


        btnRefuse = (PbTextView) findViewById(R.id.btn_refuse);
        btnAgree = (PbTextView) findViewById(R.id.btn_agree);
        String leftButtonTitle = policiesUtils.getLeftBtnName();
        // Layout-defined button texts are kept when the configured titles are empty.
        if (!TextUtils.isEmpty(leftButtonTitle)) {
            btnRefuse.setText(leftButtonTitle);
        }

        String rightButtonTitle = policiesUtils.getRightBtnName();
        if (!TextUtils.isEmpty(rightButtonTitle)) {
            btnAgree.setText(rightButtonTitle);
        }

        btnRefuse.setOnClickListener(v -> {
            String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
            // A leading minus marks a refusal of this version. The startup check compares against
            // its absolute value, so the refused version is not asked again at startup, while the
            // trade check still sees a mismatch.
            policiesUtils.setLocalPrivacyPolicyVersion("-".concat(version));

            dismiss();
            listener.onGuideMode();
        });

        btnAgree.setOnClickListener(v -> {
            // With a mark URL, the version is saved only if the server answers with code "0".
            // Either way, the dialog is dismissed and onConfirm fires right away, without waiting
            // for the request.
            String url = PbGlobalData.getInstance().getPrivacyPoliciesMarkUrl();
            if (!TextUtils.isEmpty(url)) {
                PbPrivacyPoliciesUtils.sendHttpRequest(url, () -> confirmPrivacy());
            } else {
                confirmPrivacy();
            }
            dismiss();
            listener.onConfirm();
        });
        // Measured before layout so totalTextHeight is ready when the layout and scroll listeners
        // run; updateConfirmState(false) then starts with next page shown and the buttons hidden.
        totalTextHeight = getTotalHeight(ltvPrivacyContent);
        updateConfirmState(false);

        contentScrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        // Runs on every layout change but acts only when the viewport height differs from the
        // stored one. If the whole text fits, e.g. a 1200 px viewport and 900 px of text, the
        // buttons appear without any scrolling.
        contentScrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int measureHeight = contentScrollView.getMeasuredHeight();
            if (contentMeasuredHeight > 0) {
                if (contentMeasuredHeight == measureHeight) {
                    return;
                }
            }
            contentMeasuredHeight = contentScrollView.getMeasuredHeight();
            if (contentMeasuredHeight >= totalTextHeight) {
                updateConfirmState(true);
            }
        });

        contentScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The bottom counts as reached once the visible bottom edge passes the text end, e.g.
            // scrollY 700 plus viewport 1200 is at least text height 1900.
            if (scrollY + contentMeasuredHeight >= totalTextHeight) {
                updateConfirmState(true);
            }
        });

        nextPageView.setOnClickListener(v -> {
            int scrollPosition = contentScrollView.getScrollY();
            // Pages by one viewport height while more than a page remains, otherwise jumps to the
            // end. With viewport 1200 and text 3000, taps at scrollY 0 and 1200 scroll by 1200;
            // the tap at 2400 scrolls to 3000, which the scroll view clamps to its maximum.
            if (scrollPosition + contentMeasuredHeight < totalTextHeight) {
                contentScrollView.scrollBy(0, contentMeasuredHeight);
            } else {
                contentScrollView.scrollTo(0, totalTextHeight);
            }
            nextClickCount++;
            // From the fifth tap on, the buttons are forced visible even if the end was never
            // reached.
            if (nextClickCount >= 5) {
                if (!bottomReached) {
                    updateConfirmState(true);
                }
            }
        });

        ltvPrivacyHint = (TextView) findViewById(R.id.ptv_privacy_hint);
        // Without a hint line, the scroll view gets a 50 dp bottom margin instead.
        if (!TextUtils.isEmpty(buttonTips)) {
            ltvPrivacyHint.setVisibility(View.VISIBLE);
            ltvPrivacyHint.setText(buttonTips);
        } else {
            ltvPrivacyHint.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentScrollView.getLayoutParams();
            params.bottomMargin = PbViewTools.dip2px(view.getContext(), 50);
            contentScrollView.setLayoutParams(params);
        }
    }

    /**
     * Stores the current policy version unnegated, so both need-read checks return false until the
     * configured version changes.
     */
    public void confirmPrivacy() {
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        policiesUtils.setLocalPrivacyPolicyVersion(version);
    }

    /**
     * 根据滑动是否到达底部更新 确认和下一页按钮的状态
     */
    private void updateConfirmState(final boolean reached) {
        // The change is posted rather than applied directly, so it runs on the handler's thread
        // after the current callback returns.
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            bottomReached = reached;
            if (reached) {
                if (nextPageView != null) {
                    nextPageView.setVisibility(View.GONE);
                }
                if (confirmLayout != null) {
                    confirmLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (nextPageView != null) {
                    nextPageView.setVisibility(View.VISIBLE);
                }
                if (confirmLayout != null) {
                    confirmLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取view 的 最大高度
     */
    public int getTotalHeight(TextView view) {
        // Measures with the screen width as an AT_MOST limit and an unspecified height (spec 0).
        // The result is therefore the text's full wrapped height, not the space the dialog gives
        // it.
        if (view == null) {
            return 0;
        }
        Context context = view.getContext();
        int totalHeight = 0;
        view.measure(
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels - PbViewTools.dip2px(context, 0), View.MeasureSpec.AT_MOST), 0);
        totalHeight += view.getMeasuredHeight();
        return totalHeight;
    }

    //app启动
    public void showForStartupAct() {
        // When no reading is needed, the dialog is never shown and onConfirm is called directly,
        // so callers handle both cases through the same callback.
        boolean bNeed = policiesUtils.needReadPrivacyPolicyForStartUp();
        if (bNeed) {
            show();
        } else {
            listener.onConfirm();
        }
    }

    //交易登录
    public void showForTrade() {
        // Same as showForStartupAct but uses the trade check, which also asks again after a
        // refusal.
        boolean bNeed = policiesUtils.needReadPrivacyPolicyForTrade();
        if (bNeed) {
            show();
        } else {
            listener.onConfirm();
        }
    }

    @Override
    public void show() {
        // mView, inherited from the base class, must already be non-null here; the hook is undone
        // by the dismiss listener set in the constructor.
        HookMacAddressUtils.hookMacAddress(mView.getContext());
        super.show();
    }

    /**
     * 弹窗事件回调
     */
    public interface PbPrivacyDialogInter {
        /**
         * 同意
         */
        void onConfirm();

        /**
         * 游客模式
         */
        void onGuideMode();
    }
}
