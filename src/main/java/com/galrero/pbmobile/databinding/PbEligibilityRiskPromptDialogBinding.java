/*
 * Binds the risk prompt dialog layout to a RiskPromptDialog: setContent stores the source object
 * and marks the binding dirty, and executeBindings later copies its three observable fields into
 * the title, content and agree views. updateRegistration subscribes to those fields, so any change
 * calls onFieldChange, which marks the binding dirty again for the next pass. The agree box also
 * writes back through its change listener, and executeBindings calls setChecked only when the box
 * differs, which stops the two directions from feeding each other.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.RiskPromptDialog;

/**
 * Binds the risk prompt dialog: title and text from the dialog's dialogTitle and dialogContent,
 * the agree box both ways with isAgreeChecked.
 */
public class PbEligibilityRiskPromptDialogBinding extends ViewDataBinding {
    private final TextView titleView;
    private final TextView contentView;
    private final CheckBox agreeBox;
    private RiskPromptDialog presenter;
    private RiskPromptDialog content;
    private boolean dirty = true;

    public PbEligibilityRiskPromptDialogBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the number of observable fields tracked, matching the registration slots 0 to 2
        // used in executeBindings.
        super(bindingComponent, root, 3);
        // Four bound views are mapped, and only indexes 1 to 3 are kept: title, content and
        // checkbox.
        Object[] bindings = mapBindings(bindingComponent, root, 4, null, null);
        titleView = (TextView) bindings[1];
        contentView = (TextView) bindings[2];
        agreeBox = (CheckBox) bindings[3];
        agreeBox.setOnCheckedChangeListener((button, checked) -> {
            // Writes the user's choice into the content's field; with no content or no field, a
            // tap changes only the view.
            if (content != null && content.isAgreeChecked != null) {
                content.isAgreeChecked.set(checked);
            }
        });
        setRootTag(root);
        // Schedules the first pass so the views are filled once content is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids are handled, so generic setVariable calls are ignored and callers use
        // setPresenter and setContent.
        return false;
    }

    public void setPresenter(RiskPromptDialog presenter) {
        // Only stored; the presenter takes no part in executeBindings and does not cause a rebind.
        this.presenter = presenter;
    }

    public RiskPromptDialog getPresenter() {
        return presenter;
    }

    public void setContent(RiskPromptDialog content) {
        this.content = content;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // A change in any of the three fields marks the whole binding dirty, and returning
            // true tells the framework to rebind.
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before reading, so a field change during this pass marks it dirty again for
            // another pass.
            dirty = false;
        }
        ObservableField<String> title = content == null ? null : content.dialogTitle;
        ObservableField<CharSequence> text = content == null ? null : content.dialogContent;
        ObservableField<Boolean> agree = content == null ? null : content.isAgreeChecked;
        // Passing null drops an earlier registration, so after setContent(null) the old fields no
        // longer trigger rebinds.
        updateRegistration(0, title);
        updateRegistration(1, text);
        updateRegistration(2, agree);
        TextViewBindingAdapter.setText(titleView, title == null ? null : title.get());
        TextViewBindingAdapter.setText(contentView, text == null ? null : text.get());
        // A missing field or a null value counts as unchecked.
        boolean checked = agree != null && Boolean.TRUE.equals(agree.get());
        // Skipping an equal state keeps the check listener from firing and writing the same value
        // back into the field.
        if (agreeBox.isChecked() != checked) {
            agreeBox.setChecked(checked);
        }
    }

    public static PbEligibilityRiskPromptDialogBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.pb_eligibility_risk_prompt_dialog, null, false);
    }

    public static PbEligibilityRiskPromptDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view is rejected with an exception.
        if (!"layout/pb_eligibility_risk_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityRiskPromptDialogBinding(bindingComponent, view);
    }
}
