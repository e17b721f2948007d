/*
 * Reuses PbWebViewWithNativeTitleActivity unchanged except that 904002 is its default page id.
 */
package com.galrero.pbmobile.news;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

/** News article page 904002: the article of extra "url". */
public class PbNewsDetailActivity extends PbWebViewWithNativeTitleActivity {
    @Override
    protected int getDefaultPageId() {
        return 904002;
    }
}
