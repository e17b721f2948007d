/*
 * List adapter for stock search results or history. Each row shows the item's name with a
 * market-type suffix, its code, and add/remove buttons that change the watchlist held by
 * PbSelfStockManager. When showClearHistory is set, the last position is drawn as a clear-history
 * row instead of an item, so the last element of the caller's list is never displayed. Rows are
 * recycled through two holder classes chosen by getItemViewType. Each bind reapplies theme colours
 * and attaches new click listeners carrying the row's position. The list is held by reference, so
 * callers change it and then call notifyDataSetChanged.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbStockSearchAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * The caller's list itself; its size is the row count, including the position taken by the
     * clear row.
     */
    private ArrayList<PbStockSearchDataItem> items;
    private Context context;
    /**
     * Type ids double as switch labels in getView; VIEW_TYPE_COUNT is reported only when clear
     * history is on.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_CLEAR = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    private boolean showClearHistory = false;
    /**
     * When true, names are shown without the market-type suffix.
     */
    private boolean hideSuffix = false;

    /**
     * Child views of an item row, cached as the row's tag.
     */
    class ViewHolder {
        ImageView addButton;
        ImageView deleteButton;
        TextView nameText;
        TextView codeText;
        View bottomLine;
    }

    /**
     * Text view of the clear-history row, cached as that row's tag.
     */
    class ViewHoler_QingKong {
        TextView clearHistoryText;
    }

    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> items,
                                boolean showClearHistory, boolean hideSuffix) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.showClearHistory = showClearHistory;
        this.hideSuffix = hideSuffix;
    }

    /**
     * Keeps suffixes visible by passing false for hideSuffix.
     */
    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> items,
                                boolean showClearHistory) {
        this(context, items, showClearHistory, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Example: with showClearHistory and 5 items, position 4 is the clear row and positions 0 to 3
     * are items. Without the flag, BaseAdapter returns type 0, which equals VIEW_TYPE_ITEM, so
     * every row binds as an item.
     */
    @Override
    public int getItemViewType(int position) {
        if (showClearHistory) {
            int count = getCount();
            if ((position + 1) == count) {
                return VIEW_TYPE_CLEAR;
            } else
                return VIEW_TYPE_ITEM;
        } else
            return super.getItemViewType(position);
    }

    /**
     * Declaring two types makes the list recycle clear rows and item rows separately, so a
     * convertView's tag always matches the holder cast below.
     */
    @Override
    public int getViewTypeCount() {
        if (showClearHistory)
            return VIEW_TYPE_COUNT;
        else
            return super.getViewTypeCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHoler_QingKong holer_qingkong = null;

        int viewType = getItemViewType(position);

        if (convertView == null) {
            synchronized (this) {
                switch (viewType) {
                    case VIEW_TYPE_ITEM:
                        holder = new ViewHolder();
                        // Inflated with a null parent, so layout params on the XML root are not
                        // applied.
                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        holder.deleteButton = (ImageView) convertView
                                .findViewById(R.id.img_btn_item_add_minus_del);
                        holder.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        holder.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        holder.bottomLine = convertView.findViewById(R.id.line_bottom);
                        convertView.setTag(holder);
                        break;
                    case VIEW_TYPE_CLEAR:
                        holer_qingkong = new ViewHoler_QingKong();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        holer_qingkong.clearHistoryText = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(holer_qingkong);
                        break;
                }

            }
        } else {
            // A recycled view comes from the same view type, so its tag already holds the matching
            // holder.
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_CLEAR:
                    holer_qingkong = (ViewHoler_QingKong) convertView.getTag();
                    break;
            }
        }

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                PbStockSearchDataItem item = items.get(position);

                StringBuilder nameStr = new StringBuilder(item.name);

                // The first matching test wins, so an option-market item gets （期权） without the
                // later tests running. A market that matches none of the tests gets no suffix.
                if (!this.hideSuffix) {
                    if (PbDataTools.isStockQiQuan(item.market)) {
                        nameStr.append("（期权）");
                    } else if (PbDataTools.isStockZQ(item.market, item.groupFlag)) {
                        nameStr.append("（个股）");
                    } else if (PbDataTools.isStockBKIndex(item.market, item.groupFlag)) {
                        nameStr.append("（板块）");
                    } else if (PbDataTools.isStockIndex(item.market, item.groupFlag)) {
                        nameStr.append("（指数）");
                    } else if (PbDataTools.isStockQH(item.market, item.groupFlag)) {
                        nameStr.append("（期货）");
                    } else if (PbDataTools.isStockXH(item.market, item.groupFlag)) {
                        nameStr.append("（现货）");
                    }
                }

                holder.nameText.setText(nameStr.toString());

                String codeStr = item.code;
                // Options, stocks, sectors and indices always show code. Other markets show
                // extcode when it is non-null and non-empty, and fall back to code otherwise.
                if (PbDataTools.isStockQiQuan(item.market) || PbDataTools.isStockZQ(item.market, item.groupFlag)
                        || PbDataTools.isStockBKIndex(item.market, item.groupFlag)
                        || PbDataTools.isStockIndex(item.market, item.groupFlag)) {
                    codeStr = item.code;
                } else {
                    if (null != item.extcode && !item.extcode.isEmpty())
                        codeStr = item.extcode;
                }
                holder.codeText.setText(codeStr);

                // Button state reflects watchlist membership at bind time, looked up by code and
                // market; exactly one of the two buttons is visible.
                if (!PbSelfStockManager.getInstance().isStockExist(item.code, item.market)) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }

                // New listeners on every bind keep the captured position in step with this row
                // after it has been recycled for another position.
                holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
                holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));
                holer_qingkong = null;
                break;

            case VIEW_TYPE_CLEAR:
                holder = null;
                break;
        }
        // Theme colours are applied on every bind, for fresh and recycled rows alike.
        if (viewType == VIEW_TYPE_CLEAR) {
            holer_qingkong.clearHistoryText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
        } else if (viewType == VIEW_TYPE_ITEM) {
            holder.nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.codeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            holder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Any Exception raised during the refresh is printed and dropped instead of reaching the
     * caller.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            super.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's position and holder. A click is treated as an add or a delete by comparing
     * the clicked view with that holder's two buttons.
     */
    class AddOrDeleteListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        public AddOrDeleteListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.addButton) {
                // Builds a PbCodeInfo from the item at the captured position and sends it in a
                // one-element list.
                PbCodeInfo code = new PbCodeInfo(items.get(position).market, items.get(position).code, items.get(position).groupOffset, items.get(position).name, items.get(position).groupFlag);
                ArrayList<PbCodeInfo> update = new ArrayList<PbCodeInfo>(1);
                update.add(code);
                // 增加自选
                int result = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", update);
                // 0 or more means added and flips the buttons. -1 means it was already present,
                // and -2 means the limit was exceeded. Any other negative value shows nothing.
                if (result >= 0) {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    PbSingleToast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                } else if (result == -1) {
                    PbSingleToast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();

                } else if (result == -2) {
                    PbSingleToast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }
            } else if (v == holder.deleteButton){
                // Linear search of the watchlist for an entry with the same code (ignoring case)
                // and the same market; index stays -1 if nothing matches.
                int index = -1;
                int num = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < num; i++) {
                    PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (code != null && items.get(position).code.equalsIgnoreCase(code.ContractID) && items.get(position).market == code.MarketID) {
                        index = i;
                        break;
                    }
                }
                PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int result = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", code);
                // Only a non-negative result flips the buttons back and shows the deletion toast;
                // any other result changes nothing on screen.
                if (result >= 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    PbSingleToast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
