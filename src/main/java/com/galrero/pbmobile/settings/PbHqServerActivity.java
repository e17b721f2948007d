/*
 * Lists the market-data servers passed in by the caller and lets the user pick one. The list comes
 * from the "ServerList" intent extra, and the check mark starts at the index saved in the
 * MySettingConfig preferences. Tapping a row saves the new index, returns it to the caller as
 * "hq_server_index" with result code 22, and closes the page. The cancel text closes the page
 * without setting a result.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbHqServerActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView cancelView;
	private TextView titleView;
	private ListView serverListView;
	private PbHqServerAdapter serverAdapter;
	private ArrayList<String> serverList;
	/**
	 * Saved server index, 0 when nothing has been stored.
	 */
	private int m_hq_server_index = 0;

	/**
	 * Adapter that draws each server name, with a check mark on the row whose position equals
	 * selection.
	 */
	public class PbHqServerAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		class ViewHolder {
			TextView nameView;
			ImageView checkView;
		}

		/**
		 * Row index that carries the check mark; the activity sets it, and it is not checked
		 * against the list size, so an index past the end leaves every row unchecked.
		 */
		private int selection = 0;
		private Context context;
		private ArrayList<String> servers;

		public PbHqServerAdapter(Context context, ArrayList<String> servers) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.servers = servers;
		}

		public int getSelection() {
			return selection;
		}

		public void setSelection(int selection) {
			this.selection = selection;
		}

		@Override
		public int getCount() {
			return servers.size();
		}

		@Override
		public Object getItem(int position) {
			return servers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse the holder, so theme colours are set only on first inflation.
			if (convertView == null) {
				synchronized (this) {
					holder = new ViewHolder();
					convertView = this.inflater.inflate(R.layout.pb_trade_login_jy_type_listview_item, (ViewGroup) null);
					holder.nameView = (TextView) convertView.findViewById(R.id.tv_trade_type_name);
					PbThemeManager.getInstance().setTextColor(holder.nameView, "c_1_6");
					holder.checkView = (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
					PbThemeManager.getInstance().setBackgroundColor(convertView.findViewById(R.id.line_bottom), "c_4_14");
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String serverName = (String) this.servers.get(position);
			// Null or empty names are shown as blank text.
			if ((serverName == null) || (serverName.length() == 0)) {
				holder.nameView.setText("");
			} else {
				holder.nameView.setText(serverName);
			}

			if (this.selection == position) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift between checked and unchecked rows.
				holder.checkView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_trade_login_jy_type_activity);
		resetResourceConfig();
		registerNetworkChangeReceiver();
	}

	private void resetResourceConfig() {
		this.titleView = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
		this.titleView.setText(R.string.IDS_ChooseHQServer);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));
		cancelView = (TextView) this.findViewById(R.id.tv_public_head_right);
		cancelView.setText(R.string.IDS_QuXiao);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setOnClickListener(this);
		cancelView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

		serverListView = (ListView) this.findViewById(R.id.lv_jy_type);
		serverListView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

		PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.ind_jy_type_title),"c_2_1");

		PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.divider_jylx),"c_4_14");
	}

	private void registerNetworkChangeReceiver() {
		serverList = new ArrayList<String>();
		// Read before the list arrives; the default 0 means the first server is checked when
		// nothing has been saved.
		m_hq_server_index = PbPreferenceEngine.getInstance().getInt("MySettingConfig", PbAddressUtils.getHqServerIndexKey(), 0);
		// Replaces the empty list created above with the caller's list; the adapter is given this
		// list.
		serverList = (ArrayList<String>) this.getIntent().getSerializableExtra("ServerList");
		serverAdapter = new PbHqServerAdapter(this, serverList);
		serverListView.setAdapter(serverAdapter);
		serverAdapter.setSelection(m_hq_server_index);
		serverListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == cancelView.getId()) {
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The check mark moves at once, the index is stored so the next visit starts from it, and
		// the same index is handed back through the result before the page closes.
		serverAdapter.setSelection(position);
		serverAdapter.notifyDataSetChanged();
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", PbAddressUtils.getHqServerIndexKey(), position);
		bundle.putInt("hq_server_index", position);
		intent.putExtras(bundle);
		this.setResult(22, intent);
		finish();
		return;
	}

}
