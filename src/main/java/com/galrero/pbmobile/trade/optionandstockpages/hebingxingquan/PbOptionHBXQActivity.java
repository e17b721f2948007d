package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan;

import android.app.Activity;

/** Page registered in PbGlobal (802214); it has no content of its own here. */
public class PbOptionHBXQActivity extends Activity {
}
