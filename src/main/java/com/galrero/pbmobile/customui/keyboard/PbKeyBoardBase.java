/*
 * Builds a bottom keypad as a vertical LinearLayout of key rows held in a full-width PopupWindow.
 * Subclasses call addRow in their constructors to create buttons whose taps are passed unchanged
 * to the page's click listener, so the keypad itself never edits text. The bound EditText is only
 * held, is read through getEditText, and can be swapped with ResetKeyboard while the same popup
 * stays in use.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Bottom popup keypad. Every key has an R.id and its tap goes to the page's click listener, which
 * edits the bound field; the keypad only keeps track of the field and of key states. It wraps a
 * PopupWindow and offers only showAtLocation(View, ...), so a parent given as a generic
 * findViewById result is not ambiguous.
 */
public abstract class PbKeyBoardBase {

    protected final Activity mActivity;
    protected final View.OnClickListener mListener;
    /**
     * Not final, because ResetKeyboard rebinds it; subclasses see it directly and others through
     * getEditText.
     */
    protected EditText mEditText;
    protected final LinearLayout mRoot;
    private final PopupWindow mPopup;

    protected PbKeyBoardBase(Activity activity, View.OnClickListener listener, EditText editText) {
        mActivity = activity;
        mListener = listener;
        mEditText = editText;
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(0xffd7d8dc);
        // Width matches the parent and height wraps the rows, so the popup spans the screen and
        // grows with every row added later.
        mPopup = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, transparent so mRoot's own color shows through; on older
        // platform versions PopupWindow needs a background for outside touches and the back key to
        // dismiss it.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void setFocusable(boolean focusable) {
        mPopup.setFocusable(focusable);
    }

    public void setOutsideTouchable(boolean touchable) {
        mPopup.setOutsideTouchable(touchable);
    }

    /**
     * Adds a row of keys; each key is {label, id} with the id as Integer.
     */
    protected Button[] addRow(Object[][] keys) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Each entry must hold a String label at index 0 and an Integer id at index 1; any other
        // type throws ClassCastException, and a null id fails on unboxing.
        Button[] buttons = new Button[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Button b = new Button(mActivity);
            b.setText((String) keys[i][0]);
            b.setId((Integer) keys[i][1]);
            b.setGravity(Gravity.CENTER);
            // The listener field is checked at tap time, and a null listener makes the key do
            // nothing.
            b.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            });
            // Width 0 with weight 1 gives every key an equal share of its row, so a row of four
            // keys gets quarters and a row of two gets halves.
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons[i] = b;
        }
        // Rows stack in call order, so the first addRow becomes child 0 of mRoot and the top row.
        mRoot.addView(row);
        return buttons;
    }

    /**
     * Binds the keypad to another field.
     */
    public void ResetKeyboard(EditText editText) {
        // Only the reference changes; the popup and its keys are not rebuilt.
        mEditText = editText;
    }

    public EditText getEditText() {
        return mEditText;
    }
}
