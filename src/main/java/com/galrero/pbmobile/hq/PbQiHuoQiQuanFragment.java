package com.galrero.pbmobile.hq;

import android.support.v4.app.Fragment;

/**
 * Futures-option quote board, named in the detail page's fragment table (which is never read);
 * it has no content in this client.
 */
public class PbQiHuoQiQuanFragment extends Fragment {
}
