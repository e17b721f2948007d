/*
 * Reuses PbWebViewWithNativeTitleActivity unchanged except that 904000 is its default page id.
 */
package com.galrero.pbmobile.news;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

/** News list pages 904000/904001: the news module page of extra "url". */
public class PbNewsActivity extends PbWebViewWithNativeTitleActivity {
    @Override
    protected int getDefaultPageId() {
        return 904000;
    }
}
