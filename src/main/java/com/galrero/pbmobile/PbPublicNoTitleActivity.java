/*
 * Hosts a page without a title bar whose fragment is picked from the pageId extra, and keeps
 * horizontal scroll views in step as the listener for a self-stock fragment. Rows register through
 * the listener callbacks, and a scroll reported for one view is mirrored to every other registered
 * view.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfBackFragment;

import java.util.ArrayList;
import java.util.List;

public class PbPublicNoTitleActivity extends PbBaseActivity implements PbOnSelfFragmentListener {
	private int currentPageId;
	protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<>();

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_public_notitle_activity);
		// Runs after setContentView so that the fragment container already exists.
		resetResourceConfig();
    }

    /**
     * 根据intent设置布局
     */
	private void resetResourceConfig() {
		Bundle intentBundle = getIntent().getExtras();
		if(intentBundle == null) {
			return;
		}

		// Only 803002 is handled; any other pageId leaves the frame empty and currentPageId at 0.
		if (intentBundle.getInt("pageId") == 803002){
			currentPageId = 803002;
			PbSelfBackFragment fragment = new PbSelfBackFragment();
			turnToFragment(null, fragment, R.id.frame_public_notitle_activity, null);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Mirroring runs only for pages 803000 and 803002. This class sets currentPageId only to
		// 803002.
		if(currentPageId == 803000 || currentPageId == 803002) {
			for (PbCHScrollView scrollView : mSelfHScollViews) {
				// The view equal to mTouchView is skipped, so it is not told to scroll to the
				// position it reported.
				if (mTouchView != scrollView)
					scrollView.smoothScrollTo(l, t);
			}
		}
	}
	
    @Override
    public void clearSelfHScrollView() {
    	if(mSelfHScollViews == null) {
    		mSelfHScollViews = new ArrayList<>();
    	}
    	mSelfHScollViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView view) {
    	if(mSelfHScollViews == null) {
    		mSelfHScollViews = new ArrayList<>();
    	}
    	mSelfHScollViews.add(view);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView view, ListView listView) {
    	// A new row takes on the first row's horizontal offset, posted to the list view so it runs
    	// later on its message queue. With a null listView and a nonzero offset the method returns
    	// before the view is registered.
    	if(!mSelfHScollViews.isEmpty()){
    		final int scrollX = mSelfHScollViews.get(0).getScrollX();
    		if(scrollX != 0) {
    			if(listView == null)
    				return;
    			listView.post(new Runnable() {
                    public void run() {
                        view.scrollTo(scrollX, 0);
                    }
                });
            }
    	}
    	mSelfHScollViews.add(view);
    }
    
    @Override
	public void resetToPosSelf() {
		for(PbCHScrollView view : mSelfHScollViews) {
			view.smoothScrollTo(0, 0);
		}
	}
    
}
