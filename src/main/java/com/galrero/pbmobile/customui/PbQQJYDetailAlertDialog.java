/*
 * Shows a modal detail dialog with a title, an optional option-name row, a two-column grid of
 * contract detail entries and one confirm button, all colored from the current theme. builder()
 * must come first: it inflates the layout, applies the colors, attaches the grid adapter and
 * creates the Dialog that the setters use. setAdapter hands the entry list to that adapter and
 * setData shows or hides the option-name row. show and dismiss do nothing when the owning Activity
 * is finishing or destroyed.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQQContractDetailAdapter;
import com.galrero.uimanager.data.PbQQContractDetailInfo;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbQQJYDetailAlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout layoutBg;
	private TextView titleView;
	private View centerLine;

	private RecyclerView recyclerView;
	private Button confirmButton;
	private TextView optionNameView;
	private LinearLayout optionNameLayout;
	private Display display;
	private PbQQContractDetailAdapter adapter;

	public PbQQJYDetailAlertDialog(Context xcontext) {
		context = xcontext;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Any context that is not an Activity counts as alive.
	 */
	private boolean isActivityAlive() {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				return false;
			}
		}
		return true;
	}

	public PbQQJYDetailAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(R.layout.pb_qq_jy_detail_dialog, null);

		// 获取自定义Dialog布局中的控件
		layoutBg = view.findViewById(R.id.lLayout_bg);

		titleView = view.findViewById(R.id.txt_title);
		centerLine = view.findViewById(R.id.line_center);

		confirmButton = view.findViewById(R.id.txt_confirm);

		optionNameView = view.findViewById(R.id.txt_option_name_value);
		optionNameLayout = view.findViewById(R.id.ll_option_name);
		recyclerView = view.findViewById(R.id.detail_recycle);
		// Colors are applied only after every view is found, because initViewColors reads those
		// fields.
		initViewColors(view);
		initRecycleView();

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public void initViewColors(View view) {

		layoutBg.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
		centerLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
		titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		confirmButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		recyclerView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(view,R.id.txt_option_name,"c_1_6");
		optionNameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
	}

	public void initRecycleView() {
		adapter = new PbQQContractDetailAdapter(context);
		// Two columns, so entries fill the grid in rows of two.
		recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		recyclerView.setAdapter(adapter);
	}

	public PbQQJYDetailAlertDialog setTitle(String title) {
		// An empty title gets the placeholder "标题".
		if ("".equals(title))
			titleView.setText("标题");
		else
			titleView.setText(title);
		return this;
	}

	public PbQQJYDetailAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PbQQJYDetailAlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public PbQQJYDetailAlertDialog setAdapter(List<PbQQContractDetailInfo> datas) {
		// Before builder() the adapter is null and the list is ignored.
		if (null != recyclerView && null != adapter) {
			adapter.setData(datas);
		}
		return this;
	}

	public PbQQJYDetailAlertDialog setData(String optionName) {

		// An empty or null name hides the whole row rather than showing a blank value.
		if (TextUtils.isEmpty(optionName)) {
			optionNameLayout.setVisibility(View.GONE);
		} else {
			optionNameLayout.setVisibility(View.VISIBLE);
			optionNameView.setText(optionName);
		}
		return this;

	}

	/**
	 * Applies the same show-or-hide rule as setData to any row and value view the caller passes.
	 */
	public void setTextData(LinearLayout layout, TextView view, String value) {
		if (TextUtils.isEmpty(value)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			view.setText(value);
		}
	}

	/**
	 * 设置正面的按钮和其回调方法
	 */
	public PbQQJYDetailAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		if ("".equals(text))
			confirmButton.setText("确定");
		else
			confirmButton.setText(text);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener may be null, and the dialog closes after the click either way.
				if (listener != null) {
					listener.onClick(view);
				}
				dialog.dismiss();
			}
		});

		return this;
	}

	/**
	 * 显示Dialog
	 */
	public void show() {
		// Showing is skipped for a finishing or destroyed Activity, so no window is attached to
		// it.
		if (context instanceof Activity) {
			if (isActivityAlive()) {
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
		if (null == dialog) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * 取消对话框
	 */
	public void dismiss() {
		// Dismissing is skipped once the Activity is finishing or destroyed.
		if (null != dialog && isActivityAlive() && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void clear() {
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (null != dialog) {
			dialog.setOnDismissListener(listener);
		}
	}

}
