/*
 * Binds a layout with two text fields and a confirm button to a VerifyBean and a Presenter,
 * keeping the fields and the bean's two ObservableField<String> values in step in both directions.
 * Setters and observable callbacks only set bits in dirtyFlags and request a rebind;
 * executeBindings later takes and clears those bits and pushes the values to the views. Typing in
 * either field runs an InverseBindingListener that writes the text back into the bean. Clicks on
 * the button reach the presenter through _internalCallbackOnClick. Instances come from the static
 * inflate and bind factories, which pass the root view to the constructor.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.R;

public class PbPersonalInfoVerifyNameIdBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray includedViewIds = null;
    @NonNull
    private final EditText idCardNameEdit;
    @NonNull
    private final EditText idCardNumEdit;
    @NonNull
    private final Button confirmButton;
    @NonNull
    public final LinearLayout pbLlBack;
    @Nullable
    private final View.OnClickListener confirmClickListener;

    @Nullable
    private Presenter presenter;
    @Nullable
    private VerifyBean idCardInfo;
    /**
     * Runs after each edit of the name field, because executeBindings attaches it as a text
     * watcher, and copies the current text into idCardInfo.idCardName; when no bean or no field is
     * set, the edit stays only in the view.
     */
    private InverseBindingListener idCardNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String h5_verify_name_id_name_fill_in
                    = TextViewBindingAdapter.getTextString(idCardNameEdit);
            VerifyBean idcardinfo = idCardInfo;
            if ((idcardinfo != null) ? true : false) {
                ObservableField<String> idCardName = idcardinfo.idCardName;
                if ((idCardName != null) ? true : false) {
                    idCardName.set(h5_verify_name_id_name_fill_in);
                }
            }
        }
    };
    /**
     * Same write-back as idCardNameListener, but from the number field into idCardNum.
     */
    private InverseBindingListener idCardNumListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String h5_verify_name_id_num_fill_in
                    = TextViewBindingAdapter.getTextString(idCardNumEdit);
            VerifyBean idcardinfo = idCardInfo;
            if ((idcardinfo != null) ? true : false) {
                ObservableField<String> idCardNum = idcardinfo.idCardNum;
                if ((idCardNum != null) ? true : false) {
                    idCardNum.set(h5_verify_name_id_num_fill_in);
                }
            }
        }
    };

    /**
     * Bit set of pending work: 0x1 and 0x2 come from the two observable-field callbacks, 0x4 from
     * setPresenter, 0x8 from setIdcardinfo, and 0x10 from invalidateAll, meaning a full rebind. It
     * starts at -1 (all bits) until the constructor's invalidateAll replaces it with 0x10.
     */
    private long dirtyFlags = -1L;

    public PbPersonalInfoVerifyNameIdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 given to the base class is the number of observable slots this binding can watch,
        // matching slot indexes 0 and 1 used with updateRegistration.
        super(bindingComponent, root, 2);
        // mapBindings collects the 4 tagged views of the layout into an array indexed as read
        // below; each setTag(null) then clears the binding tag from that view.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, includedViewIds);
        this.idCardNameEdit = (EditText) bindings[1];
        this.idCardNameEdit.setTag(null);
        this.idCardNumEdit = (EditText) bindings[2];
        this.idCardNumEdit.setTag(null);
        this.confirmButton = (Button) bindings[3];
        this.confirmButton.setTag(null);
        this.pbLlBack = (LinearLayout) bindings[0];
        this.pbLlBack.setTag(null);
        setRootTag(root);
        // listeners
        this.confirmClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x10 alone already selects every branch in
            // executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 1 and 5 are the same ids the two setters send to notifyPropertyChanged; any other id
        // returns false, telling the caller the variable does not belong to this layout.
        if (1 == variableId) {
            setPresenter((Presenter) variable);
        } else if (5 == variableId) {
            setIdcardinfo((VerifyBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable Presenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Bit 0x4 is in none of the masks tested by executeBindings, so a new presenter
            // triggers no view update; the click callback reads the field at press time.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public Presenter getPresenter() {
        return presenter;
    }

    public void setIdcardinfo(@Nullable VerifyBean idcardinfo) {
        this.idCardInfo = idcardinfo;
        synchronized (this) {
            // Bit 0x8 falls inside both 0x19 and 0x1a, so a new bean refreshes both text fields
            // and re-registers both observables, while the watchers and click listener, guarded by
            // 0x10 alone, stay as they are.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Nullable
    public VerifyBean getIdcardinfo() {
        return idCardInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Receives change callbacks from the observables registered through updateRegistration;
        // slot 0 sets bit 0x1, slot 1 sets bit 0x2, and returning true makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onIdCardNameFieldChange((ObservableField<String>) object, fieldId);
            case 1:
                return onIdCardNumFieldChange((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onIdCardNameFieldChange(ObservableField<String> idCardName, int fieldId) {
        // Only fieldId 0, the whole-value change reported when an ObservableField is set, marks
        // the binding dirty.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onIdCardNumFieldChange(ObservableField<String> idCardNum, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a change arriving while views
        // are updated sets fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String idcardinfoIdCardNameGet = null;
        Presenter presenter = this.presenter;
        java.lang.String idcardinfoIdCardNumGet = null;
        VerifyBean idcardinfo = this.idCardInfo;

        // 0x1b is the union of the two branch masks; e.g. flags 0x8 (new bean) pass both 0x19 and
        // 0x1a, while flags 0x1 pass only 0x19.
        if ((dirtyFlags & 0x1bL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<String> idcardinfoIdCardNum = null;
                if (idcardinfo != null) {
                    // read idcardinfo.idCardNum
                    idcardinfoIdCardNum = idcardinfo.idCardNum;
                }
                // Registering null here drops any earlier observer in slot 0, so a replaced bean's
                // field no longer triggers rebinds.
                updateRegistration(0, idcardinfoIdCardNum);

                if (idcardinfoIdCardNum != null) {
                    // read idcardinfo.idCardNum.get()
                    idcardinfoIdCardNumGet = idcardinfoIdCardNum.get();
                }
            }

            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableField<String> idcardinfoIdCardName = null;
                if (idcardinfo != null) {
                    // read idcardinfo.idCardName
                    idcardinfoIdCardName = idcardinfo.idCardName;
                }
                updateRegistration(1, idcardinfoIdCardName);

                if (idcardinfoIdCardName != null) {
                    // read idcardinfo.idCardName.get()
                    idcardinfoIdCardNameGet = idcardinfoIdCardName.get();
                }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.idCardNameEdit, idcardinfoIdCardNameGet);
        }
        // Watchers and the click listener are attached only on a full rebind; the listener objects
        // read idCardInfo and presenter when they run, so later setter calls need no reattachment.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.idCardNameEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null, idCardNameListener);
            TextViewBindingAdapter.setTextWatcher(this.idCardNumEdit, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null, idCardNumListener);
            this.confirmButton.setOnClickListener(confirmClickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.idCardNumEdit, idcardinfoIdCardNumGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Copied to a local so the null check and the call see the same object; with no presenter
        // the click does nothing.
        Presenter presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;

        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.onPersonalInfoConfirmedClicked();
        }
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PbPersonalInfoVerifyNameIdBinding)DataBindingUtil.inflate(inflater, R.layout.pb_personal_info_verify_name_id, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.pb_personal_info_verify_name_id, null, false), bindingComponent);
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root view carries this tag; any other view is rejected before the
        // constructor casts its children.
        if (!"layout/pb_personal_info_verify_name_id_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbPersonalInfoVerifyNameIdBinding(bindingComponent, view);
    }
}
