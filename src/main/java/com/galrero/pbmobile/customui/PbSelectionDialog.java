/*
 * Shows a tappable list of named items in a dialog that is 60% of the screen width, with one
 * chosen item highlighted, and closes after a tap. Calls must come in this order: the constructor,
 * builder(), then setListData and setSelection, then show(). builder() creates the dialog and list
 * view that the later calls use. setSelection only has an adapter to reach once setListData has
 * been given a non-empty list. A tap reports the item and its row position to the listener from
 * setOnItemClickListener, then the dialog dismisses itself.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSelectionDialog
{

	private Context context;
	private Dialog dialog;
	private LinearLayout contentLayout;
	/**
	 * Read once in the constructor; builder() uses its width to size the content.
	 */
	private Display display;//屏幕宽高

	private ListView listView;

	private SelectionAdapter adapter;

	public PbSelectionDialog(Context context)
	{
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Inflates the layout and creates the dialog, which cancels on a tap outside it. The content
	 * width is 60% of the display width, so 1080 px gives (int) 648.0 = 648 px, while the height
	 * wraps the list.
	 */
	public PbSelectionDialog builder()
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.pb_selection_dialog, null);

		contentLayout = (LinearLayout) view.findViewById(R.id.pb_selection_dialog_ll);
		listView = (ListView) view.findViewById(R.id.pb_selection_dialog_list);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int)(display.getWidth() * 0.6),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * A null or empty list is ignored, and any adapter set earlier stays in place.
	 */
	public PbSelectionDialog setListData(ArrayList<SelectionItem> items)
	{
		if (items != null && items.size() > 0)
		{
			adapter = new SelectionAdapter(items);
			listView.setAdapter(adapter);
		}

		return this;
	}

	/**
	 * Has no effect before setListData has installed an adapter. The row is matched by name, so
	 * every row whose item has the same name is highlighted, not only this instance.
	 */
	public PbSelectionDialog setSelection(SelectionItem item)
	{
		if (adapter != null)
		{
			adapter.setSelectedItem(item);
		}
		return this;
	}

	public interface SelectionItemClick
	{
		void onSelection(SelectionItem item, int itemPosition);
	}

	SelectionItemClick itemClickListener;

	public PbSelectionDialog setOnItemClickListener(SelectionItemClick itemClick)
	{
		this.itemClickListener = itemClick;
		return this;
	}

	/**
	 * When the context is an activity that is finishing, the dialog is not shown at all, since its
	 * window is going away.
	 */
	public void show()
	{
		if (context instanceof Activity)
		{
			if (!((Activity) context).isFinishing())
			{
				prepare();
				dialog.show();
			}
		} else
		{
			prepare();
			dialog.show();
		}
	}

	/**
	 * Returns false until builder() has created the dialog.
	 */
	public boolean isShowing()
	{
		if (dialog == null)
			return false;

		return dialog.isShowing();
	}

	public void dismiss()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	private void prepare()
	{

	}

	class SelectionAdapter extends BaseAdapter {
		ArrayList<SelectionItem> items;
		SelectionItem selectedItem;

		public SelectionAdapter(ArrayList<SelectionItem> items) {
			this.items = items;
		}

		public void setItems(ArrayList<SelectionItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through the ViewHolder kept in the view tag. The click listener is set
		 * again on every bind, so it captures this row's item and position rather than those of
		 * the row the recycled view showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SelectionItem item = (SelectionItem) getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.pb_qh_selection_dialog_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.pb_selection_item_field);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.pb_selection_dialog_item_click_area);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(item.name);
			// Compares names, so a selected item built separately from the list still matches when
			// the names are equal.
			if (selectedItem != null && (item.name.equals(selectedItem.name))) {
				PbThemeManager.getInstance().setTextColor(holder.textView, "c_1_1");
			} else {
				PbThemeManager.getInstance().setTextColor(holder.textView, "c_1_6");
			}
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onSelection(item, position);
					}

					// Dismisses after the listener is notified, and also when no listener is set.
					dialog.dismiss();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView textView;
			View container;
		}

		public void setSelectedItem(SelectionItem item) {
			this.selectedItem = item;
			notifyDataSetChanged();
		}
	}

	public static class SelectionItem {
		public String name;
		public String id;

		public SelectionItem(String name, String id) {
			this.name = name;
			this.id = id;
		}
	}

}
