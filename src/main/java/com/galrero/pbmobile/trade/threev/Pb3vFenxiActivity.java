package com.galrero.pbmobile.trade.threev;

import android.app.Activity;

/** Page registered in PbGlobal; it has no content of its own here. */
public class Pb3vFenxiActivity extends Activity {
}
