/*
 * Base dialog whose subclasses supply the content view, optional layout params and a view set-up
 * step that runs again on every show().
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 自定义对话框
 *
 */
public abstract class PbSimpleDialog extends Dialog {

	public PbSimpleDialog(Context context) {
		super(context, R.style.PBPermissionDialogStyle);
		// Both hooks run inside this superclass constructor, before any subclass field
		// initializers, so subclass implementations cannot rely on their own fields yet. A null
		// result from getLayoutParam falls back to the plain setContentView.
		ViewGroup.LayoutParams layoutParams = getLayoutParam();
		mView = setContentView(context);

		if(layoutParams != null)
		{
			setContentView(mView, layoutParams);
		}else {
			setContentView(mView);
		}
	}

	abstract protected ViewGroup.LayoutParams getLayoutParam();

	public abstract View setContentView(Context context);

	protected abstract void initViews(View view);

	@Override
	public void show() {
		// Runs on every show(), so initViews must cope with being called more than once on the
		// same view.
		initViews(mView);
		super.show();
	}

	public int getWidth(Context context)
	{
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	public int getHeight(Context context){
		return PbViewTools.dip2px(context,210);
	}
	public View mView;
}
