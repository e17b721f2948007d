package com.galrero.pbmobile.sdk.minihq;

import com.galrero.pbmobile.PbBaseActivity;

/** SDK page of pages 820110/820111 (quotes and trade inside a host app). */
public class PbHQandTrade extends PbBaseActivity {
}
