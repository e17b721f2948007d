/*
 * Builds and shows a modal dialog that explains requested permissions, with a title, a logo
 * section and a storage section (each a title plus a description), and two buttons. builder() must
 * run first, since it inflates the layout and creates the Dialog that every setter and show() use.
 * setConfig fills the texts from the "permission" section of PbCommConfig.ini and hides a section
 * when either of its texts ends up empty. Each button runs the caller's listener and then
 * dismisses the dialog, and show() skips an Activity that is finishing.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbPermissionDialog {

	private Context context;
	private Dialog dialog;
	private RelativeLayout layoutBg;
	private TextView titleView;
	private TextView logoTitleView;
	private TextView storageTitleView;
	private TextView logoDesView;
	private TextView storageDesView;

	private LinearLayout logoLayout;
	private LinearLayout storageLayout;
	private Button positiveButton;
	private Button negativeButton;
	private Display display;

	/**
	 * The context is kept for inflating the layout and for the finishing check in show().
	 */
	public PbPermissionDialog(Context xcontext) {
		context = xcontext;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Same as builder(true).
	 */
	public PbPermissionDialog builder() {
		return builder(true);
	}

	public PbPermissionDialog builder(boolean changeColor) {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.pb_permission_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		layoutBg = view.findViewById(R.id.lLayout_bg);
		titleView = view.findViewById(R.id.txt_title);
		logoTitleView = view.findViewById(R.id.tv_premission_logo_tittle);
		logoDesView = view.findViewById(R.id.tv_premission_logo_des);
		storageTitleView = view.findViewById(R.id.tv_premission_storage_tittle);
		storageDesView = view.findViewById(R.id.tv_premission_storage_des);

		logoLayout = view.findViewById(R.id.ll_premission_logo);
		storageLayout = view.findViewById(R.id.ll_premission_storage);

		positiveButton = view.findViewById(R.id.btn_pos);
		// The positive button's background comes from the theme color "c_28_1", while the negative
		// button keeps its layout styling.
		positiveButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
		negativeButton = view.findViewById(R.id.btn_dialog_neg);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.PBPermissionDialogStyle);
		dialog.setContentView(view);
		// By default neither an outside touch nor back cancels the dialog, so the user must press
		// a button; setCancelable and setCanceledOnTouchOutside can change this after builder().
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return this;
	}

	/**
	 * An empty confPath loads every text from the ini file, with a built-in fallback per key; any
	 * other value becomes the title and leaves the sections as the layout defines them. Example:
	 * if perLogoTittle is absent its fallback is "", so the logo section is hidden even though
	 * perLogoDes has a default.
	 */
	public PbPermissionDialog setConfig(String confPath) {
		PbIniFile xPbIniFile = new PbIniFile();
		String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
		xPbIniFile.setFilePathAndName(context, path);
		if ("".equals(confPath) && xPbIniFile != null) {
			titleView.setText(xPbIniFile.ReadString("permission", "perTittle", "需要下列权限才能正常使用"));
			logoTitleView.setText(xPbIniFile.ReadString("permission", "perLogoTittle", ""));
			logoDesView.setText(xPbIniFile.ReadString("permission", "perLogoDes", "由于监管机构要求交易时需要留痕，因此需要读取您的手机硬件信息"));
			if (TextUtils.isEmpty(logoTitleView.getText()) || TextUtils.isEmpty(logoDesView.getText())) {
				logoLayout.setVisibility(View.GONE);
			}
			storageTitleView.setText(xPbIniFile.ReadString("permission", "perStorageTittle", ""));
			storageDesView
					.setText(xPbIniFile.ReadString("permission", "perStorageDes", "由于监管机构要求交易时需要留痕，同时为提升您的使用体验，记录崩溃日志，因此需要读取您的设备存储权限"));
			if (TextUtils.isEmpty(storageTitleView.getText()) || TextUtils.isEmpty(storageDesView.getText())) {
				storageLayout.setVisibility(View.GONE);
			}
		} else {
			titleView.setText(confPath);
		}
		return this;
	}

	public PbPermissionDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PbPermissionDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 设置正面的按钮和其回调方法
	 */
	public PbPermissionDialog setPositiveButton(String text, final View.OnClickListener listener) {
		// The button is made visible here, and an empty text gets the default "开启权限".
		positiveButton.setVisibility(View.VISIBLE);
		if ("".equals(text))
			positiveButton.setText("开启权限");
		else
			positiveButton.setText(text);
		// The listener is called without a null check, and the dialog closes after it returns.
		positiveButton.setOnClickListener(v -> {
			listener.onClick(v);
			dialog.dismiss();
		});
		return this;
	}

	/**
	 * 设置反面的按钮和其回调方法
	 */
	public PbPermissionDialog setNegativeButton(String text, final View.OnClickListener listener) {
		// Returns without change when the negative button has not been found, as before builder()
		// runs.
		if (null == negativeButton) {
			return this;
		}
		negativeButton.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(text)) {
			text = "拒绝";
		}
		negativeButton.setText(text);

		negativeButton.setOnClickListener(v -> {
			listener.onClick(v);
			dialog.dismiss();
		});
		return this;
	}

	/**
	 * 显示Dialog
	 */
	public void show() {
		// A finishing Activity is skipped so no window is shown for it; any other kind of context
		// shows directly.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		} else {
			dialog.show();
		}
	}

	/**
	 * 是否正在展示中
	 */
	public boolean isShowing() {
		// Returns false before builder() has created the dialog.
		if (null == dialog) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * 取消对话框
	 */
	public void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (null != dialog) {
			dialog.setOnDismissListener(listener);
		}
	}

}
