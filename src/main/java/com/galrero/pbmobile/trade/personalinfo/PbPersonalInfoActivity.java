/*
 * Shows a data-bound name and ID number form prefilled from preferences. On confirm it saves both
 * back, but only after the name is non-empty and the number passes isValidIdNumber. The binding
 * reaches onPersonalInfoConfirmedClicked through the Presenter it is given, and verifyBean is the
 * shared state that both the form and this class read.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;

/**
 * Personal info (820000): the holder's name and ID number, entered through the data-bound form and
 * kept once the ID number passes its check digit (18 characters, GB 11643).
 */
public class PbPersonalInfoActivity extends PbBaseActivity implements Presenter {
    public static final String PREF_FILE = "personalInfo";
    /**
     * One weight for each leading digit, 17 in all, matched by index to the characters
     * isValidIdNumber sums.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, so it must hold exactly 11 characters.
     */
    private static final String CHECK_CODES = "10X98765432";

    private VerifyBean verifyBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = 820000;
        PbPersonalInfoVerifyNameIdBinding binding = PbPersonalInfoVerifyNameIdBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        verifyBean = new VerifyBean();
        verifyBean.idCardName.set(PbPreferenceEngine.getInstance().getString(PREF_FILE, "idCardName", ""));
        verifyBean.idCardNum.set(PbPreferenceEngine.getInstance().getString(PREF_FILE, "idCardNum", ""));
        binding.setIdcardinfo(verifyBean);
        binding.setPresenter(this);
    }

    /** Whether number is an 18-character ID number with a matching check character. */
    public static boolean isValidIdNumber(String number) {
        // The pattern takes 17 digits and a final digit, X or x. 15-character numbers and any
        // other length are rejected.
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // The last character is uppercased first, so x matches X. A sum of 100 gives 100 % 11 = 1,
        // which requires '0'.
        return Character.toUpperCase(number.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    @Override
    public void onPersonalInfoConfirmedClicked() {
        String name = verifyBean.idCardName.get() == null ? "" : verifyBean.idCardName.get().trim();
        String number = verifyBean.idCardNum.get() == null ? "" : verifyBean.idCardNum.get().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValidIdNumber(number)) {
            Toast.makeText(this, "身份证号码有误", Toast.LENGTH_SHORT).show();
            return;
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, "idCardName", name);
        // The number is saved in upper case, so the form shows X when reopened after saving.
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, "idCardNum", number.toUpperCase());
        Toast.makeText(this, "信息已保存", Toast.LENGTH_SHORT).show();
        finish();
    }
}
