/*
 * Puts a PbVixTitleView into the exact slot of the header built by the index detail screen, so the
 * rest of that screen is unchanged and only the header differs.
 */
package com.galrero.pbmobile.stockdetail.vix;

import android.view.ViewGroup;

import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.pbmobile.stockdetail.zhishu.PbZhiShuDetailFragment;

/**
 * Detail screen of a volatility index: the index detail screen with the VIX header (price,
 * change, open, volume, previous close, turnover, high, low, amplitude) in place of the index
 * header.
 */
public class PbVIXDetailFragment extends PbZhiShuDetailFragment {

    @Override
    public PbBaseTitle initTitleView() {
        // The header returned here must already be attached to a ViewGroup, because its parent,
        // position and layout params are reused below.
        PbBaseTitle indexTitle = super.initTitleView();
        PbVixTitleView vixTitle = new PbVixTitleView(indexTitle.getContext());
        ViewGroup parent = (ViewGroup) indexTitle.getParent();
        int index = parent.indexOfChild(indexTitle);
        parent.removeView(indexTitle);
        // The new header takes the old id, index and layout params, so it occupies the same place
        // and lookups by that id now find it.
        vixTitle.setId(indexTitle.getId());
        parent.addView(vixTitle, index, indexTitle.getLayoutParams());
        return vixTitle;
    }
}
