package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;

/** Page registered in PbGlobal; it has no content of its own here. */
public class PbMyEligibilityActivity extends Activity {
}
