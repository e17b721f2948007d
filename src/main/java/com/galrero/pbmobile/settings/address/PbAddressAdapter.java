/*
 * Builds the rows of a RecyclerView that lists server addresses in one of two list modes, fixed by
 * the view type given to the constructor: an HQ list or a trade list. getItemCount and
 * getItemViewType map adapter positions onto the address list plus extra rows. In HQ mode an
 * auto-connect row comes first, so address rows read the list at position minus one, and in edit
 * mode both modes end with an add-site row. onBindViewHolder fills each row, checks the row whose
 * position equals the stored selection, and passes taps to the registered listeners with that
 * position and the current edit flag. AddressBean carries one address and can travel through a
 * Parcel.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbAddressAdapter extends RecyclerView.Adapter {

    /**
     * Row types for HQ mode; getItemViewType returns them and onCreateViewHolder picks a layout
     * from them.
     */
    public static final int ITEM_TYPE_HQ_NORMAL = 1;
    public static final int ITEM_TYPE_HQ_MORE = 2;
    public static final int ITEM_TYPE_HQ_AUTO = 3;

    /**
     * Row types for trade mode, kept apart from the HQ values so both sets can share the branches
     * of onCreateViewHolder.
     */
    public static final int ITEM_TYPE_TRADE_NORMAL = 111;
    public static final int ITEM_TYPE_TRADE_MORE = 222;
    public static final int ITEM_TYPE_TRADE_AUTO = 333;

    /**
     * List modes passed to the constructor, not RecyclerView row types; they decide which row
     * types and row counts apply.
     */
    public static final int VIEW_TYPE_HQ = 11;
    public static final int VIEW_TYPE_TRADE = 12;

    private boolean editable;
    private ArrayList<AddressBean> data = new ArrayList<>();
    /**
     * Adapter position of the checked row, not an index into data; in HQ mode 0 is the
     * auto-connect row and k of 1 or more is data element k-1.
     */
    private int selection = 0;
    private int viewType;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;
    private OnDeleteClickListener deleteClickListener;

    /**
     * Keeps the caller's list reference, so getData returns the same list and later changes by the
     * caller show after the next notify.
     */
    public PbAddressAdapter(Context context, int viewType, ArrayList<AddressBean> data) {
        this.viewType = viewType;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Edit mode changes the row count, the place of the add-site row and the delete buttons, so
     * every row is rebound.
     */
    public void refreshWithEditable(boolean editable) {
        this.editable = editable;

        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public ArrayList<AddressBean> getData() {
        return data;
    }

    /**
     * The value is not range-checked; a selection past the last position leaves every checkbox
     * unchecked.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<AddressBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return selection;
    }

    /**
     * HQ and trade address rows share one layout, but trade rows hide the second port label and
     * value; both add-more types share the add-more layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(ITEM_TYPE_HQ_AUTO == viewType) {
            View view = inflater.inflate(R.layout.pb_address_view_item_auto, parent, false);
            viewHolder = new PbHqAutoConnectViewHolder(view);
        } else if(ITEM_TYPE_HQ_NORMAL == viewType) {
            View view = inflater.inflate(R.layout.pb_address_view_item, parent, false);
            viewHolder = new PbAddressViewHolder(view);
        } else if(ITEM_TYPE_HQ_MORE == viewType) {
            View view = inflater.inflate(R.layout.pb_address_view_item_add_more, parent, false);
            viewHolder = new PbAddSiteViewHolder(view);
        } else if(ITEM_TYPE_TRADE_NORMAL == viewType) {
            View view = inflater.inflate(R.layout.pb_address_view_item, parent, false);
            view.findViewById(R.id.pb_port2_name).setVisibility(View.GONE);
            view.findViewById(R.id.port2).setVisibility(View.GONE);
            viewHolder = new PbAddressViewHolder(view);
        } else if(ITEM_TYPE_TRADE_MORE == viewType) {
            View view = inflater.inflate(R.layout.pb_address_view_item_add_more, parent, false);
            viewHolder = new PbAddSiteViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Dispatches on the holder class rather than the row type, and every click listener keeps the
     * position passed to this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof PbHqAutoConnectViewHolder) {
            PbHqAutoConnectViewHolder autoConnectViewHolder = (PbHqAutoConnectViewHolder)holder;

            // Tapping the row or its checkbox sends the same callback with addSiteClick false; the
            // adapter does not change selection itself on a tap.
            autoConnectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemListener(position, editable, false);
                    }
                }
            });

            autoConnectViewHolder.autoConnectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemListener(position, editable, false);
                    }
                }
            });

            // The auto-connect row sits at position 0, so it is checked only while selection is 0,
            // the default.
            if (position==selection) {
                autoConnectViewHolder.autoConnectCheckBox.setChecked(true);
            } else {
                autoConnectViewHolder.autoConnectCheckBox.setChecked(false);
            }

        } else if(holder instanceof PbAddSiteViewHolder) {
            PbAddSiteViewHolder addSiteViewHolder = (PbAddSiteViewHolder) holder;
            // The label is picked by list mode: the first text in HQ mode, the second in any other
            // mode.
            addSiteViewHolder.setData(viewType == VIEW_TYPE_HQ ? "添加行情站点" : "添加交易站点");
            addSiteViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // addSiteClick true lets the listener tell an add-site tap apart from an
                        // address tap.
                        itemClickListener.onItemListener(position, editable, true);
                    }
                }
            });

        } else if(holder instanceof PbAddressViewHolder) {
            final PbAddressViewHolder addressViewHolder = (PbAddressViewHolder)holder;
            AddressBean data;
            // Shifts by one in HQ mode because position 0 is the auto-connect row; with three
            // addresses, positions 1, 2 and 3 read data 0, 1 and 2.
            if (viewType == VIEW_TYPE_HQ) {
                data = this.data.get(position - 1);
            } else {
                data = this.data.get(position);
            }
            addressViewHolder.ipText.setText(data.ip);
            addressViewHolder.port1Text.setText(data.port1);
            addressViewHolder.port2Text.setText(data.port2);

            // 只有编辑模式下用户手动添加的地址才能删除
            if(editable && TextUtils.equals("ManualAdd", data.source)) {
                addressViewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                addressViewHolder.deleteView.setVisibility(View.GONE);
            }

            // Same rule as the auto-connect row, so in HQ mode a selection of 2 checks data
            // element 1.
            if (position==selection) {
                addressViewHolder.checkBox.setChecked(true);
            } else {
                addressViewHolder.checkBox.setChecked(false);
            }

            addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemListener(position, editable, false);
                    }
                }
            });
            addressViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemListener(position, editable, false);
                    }
                }
            });
            // The callback gets the adapter position, which in HQ mode is one more than the index
            // in the address list.
            addressViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteClickListener != null) {
                        deleteClickListener.onDeleteListener(position, editable);
                    }
                }
            });
        }
    }

    /**
     * With three HQ addresses this gives 5 rows in edit mode (auto, three addresses, add-site) and
     * 4 otherwise; with two trade addresses it gives 3 and 2.
     */
    @Override
    public int getItemCount() {
        if(viewType == VIEW_TYPE_HQ) {
            /**
             * 如果是编辑模式，行情需要增加两个任务（自动选择，自动隐藏添加行情站点）
             * 非编辑模式，只需要增加一个任务（自动选择）
             */
            if(editable) {
                return this.data.size() + 2;
            } else {
                return this.data.size() + 1;
            }
        } else if(viewType == VIEW_TYPE_TRADE) {
            /**
             * 如果是编辑模式，交易需要增加一个任务（自动隐藏添加交易站点）
             * 非编辑模式，无任何任务
             */
            if(editable) {
                return this.data.size() + 1;
            } else {
                return this.data.size();
            }
        }

        // Any other list mode counts one row beyond the data.
        return this.data.size() + 1;
    }

    /**
     * Relies on getItemCount already counting the add-site row: HQ with three addresses in edit
     * mode has 5 rows, so position 4 is HQ_MORE, while out of edit mode position 3 is the last
     * address.
     */
    @Override
    public int getItemViewType(int position) {
        if(viewType == VIEW_TYPE_HQ) {
            if (position == 0) {
                return ITEM_TYPE_HQ_AUTO;
            } else if (position == getItemCount() - 1 && editable) {
                return ITEM_TYPE_HQ_MORE;
            }

            return ITEM_TYPE_HQ_NORMAL;
        } else if(viewType == VIEW_TYPE_TRADE) {
            // Trade mode has no leading row, so positions match list indexes; with an empty list
            // in edit mode the only row is add-site.
            if (position == getItemCount() - 1 && editable) {
                return ITEM_TYPE_TRADE_MORE;
            }

            return ITEM_TYPE_TRADE_NORMAL;
        }

        return VIEW_TYPE_HQ;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Holds the checkbox of the auto-connect row, found once when the row view is inflated.
     */
    public class PbHqAutoConnectViewHolder extends RecyclerView.ViewHolder {

        private CheckBox autoConnectCheckBox;

        public PbHqAutoConnectViewHolder(@NonNull View itemView) {
            super(itemView);

            autoConnectCheckBox = itemView.findViewById(R.id.cb);
        }
    }

    /**
     * Looks up the views of one address row once per inflated view, so rebinding a recycled row
     * reuses them.
     */
    static class PbAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView ipText;
        private TextView port1Text;
        private TextView port2Text;
        private CheckBox checkBox;
        private View deleteView;

        public PbAddressViewHolder(@NonNull View itemView) {
            super(itemView);

            ipText = itemView.findViewById(R.id.tv_ip);
            port1Text = itemView.findViewById(R.id.port1);
            port2Text = itemView.findViewById(R.id.port2);
            checkBox = itemView.findViewById(R.id.cb);
            deleteView = itemView.findViewById(R.id.delete);
        }
    }

    public class PbAddSiteViewHolder extends RecyclerView.ViewHolder {
        private TextView addSiteText;

        public PbAddSiteViewHolder(@NonNull View itemView) {
            super(itemView);
            // The add-more layout shows its label in the view with the tv_ip id.
            addSiteText = itemView.findViewById(R.id.tv_ip);
        }

        public void setData(String data) {
            addSiteText.setText(data);
        }
    }

    /**
     * position is the adapter position, editModel is the edit flag at the time of the tap, and
     * addSiteClick is true only for the add-site row.
     */
    public interface OnItemClickListener {
        void onItemListener(int position, boolean editModel, boolean addSiteClick);
    }

    public interface OnDeleteClickListener {
        void onDeleteListener(int position, boolean editModel);
    }

    /**
     * One address entry; in edit mode its delete button shows only when source equals "ManualAdd".
     */
    static class AddressBean implements Parcelable {
        public String ip;
        public String port1;
        public String port2;
        public String note;
        public String source;

        public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
            @Override
            public AddressBean createFromParcel(Parcel in) {
                return new AddressBean(in);
            }

            @Override
            public AddressBean[] newArray(int size) {
                return new AddressBean[size];
            }
        };

        public AddressBean() {

        }

        /**
         * Reads the five strings in the same order writeToParcel writes them; a new field must go
         * into both at the same place in the sequence.
         */
        protected AddressBean(Parcel in) {
            ip = in.readString();
            port1 = in.readString();
            port2 = in.readString();
            note = in.readString();
            source = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(ip);
            parcel.writeString(port1);
            parcel.writeString(port2);
            parcel.writeString(note);
            parcel.writeString(source);
        }
    }
}
