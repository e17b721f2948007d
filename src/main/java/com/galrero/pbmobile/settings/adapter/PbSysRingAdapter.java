/*
 * Shows system ringtones in a RecyclerView, each row labelled with Ringtone.getTitle resolved
 * through the context passed to the constructor. The selected ringtone is held as its title
 * string, set by setSelectionRingName or by clicking a row while setListSelectable(true) is in
 * force. Every bind colours a row by comparing its title with that string, and each state change
 * calls notifyDataSetChanged so all rows rebind.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.media.Ringtone;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbSysRingAdapter extends RecyclerView.Adapter<PbSysRingAdapter.RingToneHolder> {
    
    List<Ringtone> items;
    
    Context context;
    
    boolean selectable;
    
    RingItemClick itemClickListener;
    
    /**
     * Title of the selected ringtone, matched by string equality, so two ringtones sharing a title
     * are both highlighted; null means none is selected.
     */
    String selectedRingName;
    
    public PbSysRingAdapter(Context context, List<Ringtone> items) {
        this.context = context;
        this.items = items;
    }
    
    public void setListSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }
    
    public void setItemClickListern(RingItemClick clickListener){
        this.itemClickListener = clickListener;
    }
    
    public void setSelectionRingName(String name){
        this.selectedRingName = name;
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public RingToneHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alert_ring_tone_holder, viewGroup, false);
        return new RingToneHolder(v);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RingToneHolder ringToneHolder, final int i) {
        // The title is looked up on every bind, and the same string is what a click stores, so the
        // clicked row matches on the rebind that follows.
        String ringToneName = items.get(i).getTitle(context);
        ringToneHolder.nameView.setText(ringToneName);
        ringToneHolder.itemView.setOnClickListener(v -> {
            if (selectable) {
                if (itemClickListener != null) {
                    // The listener gets the Ringtone object and the position captured at bind
                    // time, before the clicked title becomes the stored selection.
                    itemClickListener.onItemClick(items.get(i), i);
                }
                this.selectedRingName = ringToneName;
                notifyDataSetChanged();
            }
        });
        //更改item字体颜色
        if (selectable) {//选中时字体颜色变化
            // Selectable rows use c_1_1 when their title matches and c_1_6 otherwise; a
            // non-selectable list paints every row c_1_9.
            if (selectedRingName != null && selectedRingName.equals(ringToneName)) {
                PbThemeManager.getInstance().setTextColor(ringToneHolder.nameView, "c_1_1");
            } else {
                PbThemeManager.getInstance().setTextColor(ringToneHolder.nameView, "c_1_6");
            }
        } else {
            PbThemeManager.getInstance().setTextColor(ringToneHolder.nameView, "c_1_9");
        }
        //分割线
        PbThemeManager.getInstance().setBackgroundColor(ringToneHolder.dividerView,"c_4_14");
        
        
    }
    
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }
    
    /**
     * Position must lie in 0 to getItemCount() - 1; null is returned only when no list was given.
     */
    public Ringtone getItem(int position) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(position);
    }
    
    class RingToneHolder extends RecyclerView.ViewHolder {
        
        TextView nameView;
        View dividerView;
        
        public RingToneHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.alert_ring_tone_name);
            dividerView = itemView.findViewById(R.id.alert_ring_item_divider);
        }
    }
    
    public interface RingItemClick {
        void onItemClick(Ringtone item, int position);
    }
}
