package com.galrero.pbmobile.trade;

import android.app.Activity;

/** Page registered in PbGlobal; it has no content of its own here. */
public class PbTradeJSDActivity extends Activity {
}
