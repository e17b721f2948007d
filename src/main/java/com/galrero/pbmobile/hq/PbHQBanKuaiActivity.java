/*
 * Shows a screen with a back button, a search button and a list bound to an adapter over an empty
 * name table; onPreCreated sets the layout and wires the views, and a click on the back button
 * closes the screen.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbHangQingAdapter;

import java.util.ArrayList;

public class PbHQBanKuaiActivity extends PbBaseActivity implements
		View.OnClickListener {

	private ImageView headLeftBack;
	private ImageView headRightSearch;
	private ListView listView;

	private PbHangQingAdapter adapter;

	private View headTitleBar;



	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_hq_bankuai_pager);
		// Must run after setContentView, because each findViewById call here looks up views in
		// that layout.
		resetResourceConfig();
	}

	private void resetResourceConfig() {
		headTitleBar = findViewById(R.id.incl_head_titlebar);
		headLeftBack = (ImageView) findViewById(R.id.img_public_head_left_back);
		headRightSearch = (ImageView) findViewById(R.id.img_public_head_right_search);
		headLeftBack.setOnClickListener(this);
		headLeftBack.setVisibility(View.VISIBLE);
		headRightSearch.setOnClickListener(this);
		headRightSearch.setVisibility(View.VISIBLE);


		listView = (ListView)findViewById(R.id.listView1);
		// The table starts empty, and nothing in this class adds items to it.
		ArrayList<PbNameTableItem> nameTable = new ArrayList<PbNameTableItem>();
		// A repeated call keeps the existing adapter and the list it was built with.
		if (adapter == null) {
			adapter = new PbHangQingAdapter(PbHQBanKuaiActivity.this, nameTable);
		}
		listView.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_public_head_left_back) {
			PbHQBanKuaiActivity.this.finish();
		}else if(id==R.id.img_public_head_right_search){
		}
	}
}
