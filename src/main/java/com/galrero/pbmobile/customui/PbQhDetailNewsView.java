/*
 * Wraps an inflated list of news items with a hint text shown when there are none, colored from
 * the theme. updateData replaces the items in the list the adapter was built with and toggles the
 * hint against the list. It then rebinds a click handler that opens the news detail screen with
 * the item's id, type and title, and refreshes the adapter. A handler set through setOnClick lasts
 * only until the next updateData, which binds the default one again.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.common.news.PbNews;
import com.galrero.pbmobile.stockdetail.common.news.PbNewsDetailActivity;
import com.galrero.pbmobile.stockdetail.common.news.PbNewsReportAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbQhDetailNewsView extends LinearLayout {
	protected Context mContext;
	private ListView listView;
	private TextView hintView;
	private View contentView;
	private PbNewsReportAdapter newsAdapter;
	private ArrayList<PbNews> newsList;

	public PbQhDetailNewsView(Context xContext) {
		super(xContext);
		this.mContext = xContext;
		init(mContext);
	}

	/**
	 * 初始化视图
	 */
	private void init(Context xContext) {

		LayoutInflater inflater = LayoutInflater.from(xContext);
		contentView = inflater.inflate(
				R.layout.pb_hq_detail_qh_news_listview, null);
		LayoutParams layoutParasm = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		hintView = contentView.findViewById(R.id.tv_hint);
		contentView.setLayoutParams(layoutParasm);
		setFocusable(true);
		setFocusableInTouchMode(true);
		if(listView==null){
			listView =  contentView.findViewById(R.id.pb_detail_news_listview);
			// newsList is the object handed to the adapter; replaceNews clears and refills it
			// rather than assigning a new list, so the adapter keeps seeing the current items.
			newsList = new ArrayList<>();
			newsAdapter = new PbNewsReportAdapter(mContext,
					newsList);
			listView.setAdapter(newsAdapter);
		}
	    initViewColors();
		this.addView(contentView);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	public void initViewColors(){
		contentView.setBackgroundColor(PbThemeManager.getInstance()
				.getColorById("c_4_1"));
		hintView.setTextColor(PbThemeManager
				.getInstance().getNoDataColor());
	}

	private void refreshNews(ArrayList<PbNews> newsItemList) {
		if (null == newsItemList || newsItemList.isEmpty()) {
			hintView.setVisibility(View.VISIBLE);
			// The list is made invisible rather than gone, so it keeps its space while the hint
			// shows.
			listView.setVisibility(View.INVISIBLE);
		} else {
			hintView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		replaceNews(newsItemList);

		bindItemClick();

		newsAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}

	}

	private void replaceNews(ArrayList<PbNews> newsItemList) {
		newsList.clear();
		if (newsItemList != null) {
			newsList.addAll(newsItemList);
		}
	}

	private void bindItemClick() {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent();
			String newId = "";
			int newsTypeId = 0;
			String newsTitle = "";
			// A position outside the list still opens the detail screen, with an empty id and
			// title and a type of 0.
			if (null != newsList && newsList.size() > position) {
				newId = newsList.get(position).NewsID;
				newsTypeId = newsList.get(position).Type;
				newsTitle = newsList.get(position).Title;
			}
			intent.putExtra("news_id", newId);
			intent.putExtra("typeid", newsTypeId);
			intent.putExtra("news_title", newsTitle);
			intent.setClass(mContext, PbNewsDetailActivity.class);
			mContext.startActivity(intent);
		});
	}

	public void updateData(ArrayList<PbNews> newsItemList) {

		refreshNews(newsItemList);
	}

	public void setOnClick(AdapterView.OnItemClickListener mItemClickListener){
		listView.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * True before any data arrives and after an update with a null or empty list.
	 */
	public boolean dataEmpty(){
		return newsList==null || newsList.size()==0;
	}

}
