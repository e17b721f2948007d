/*
 * Lists bundled ring sounds in a RecyclerView, each row showing the item's getIphoneFileName text
 * over a themed divider. The selection is kept as that display name rather than as a position:
 * setSelectionRingName or a row click stores it, and every bind compares each row's name against
 * it to pick the text colour. Clicks only count while setListSelectable(true) is in force, and
 * each state change calls notifyDataSetChanged so all rows rebind with the new colours.
 * getSelectedENFileName turns the stored display name back into the matching item's
 * getIphoneFileEName.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbLocalRingAdapter extends RecyclerView.Adapter<PbLocalRingAdapter.RingToneHolder> {
    
    List<PackagePbSound.Arr> items;
    
    Context context;
    
    boolean selectable;
    
    RingItemClick itemClickListener;
    
    /**
     * Display name of the selected ring; null or empty means nothing is selected, and two items
     * with the same name both show as selected.
     */
    String selectedRingName;
    
    public PbLocalRingAdapter(Context context, List<PackagePbSound.Arr> items) {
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
    
    //返回选中的铃声的英文名字
    public String getSelectedENFileName() {
        if (TextUtils.isEmpty(selectedRingName)){
            return "";
        }
        if (items == null || items.size() == 0){
            return "";
        }
        // Returns the getIphoneFileEName of the first item whose getIphoneFileName equals the
        // stored name, e.g. stored "A" with items ("B","b") and ("A","a") yields "a"; the empty
        // string comes back when nothing is selected, the list is null or empty, or no name
        // matches.
        for (PackagePbSound.Arr bean:
             items) {
            if (bean.getIphoneFileName().equals(selectedRingName)){
                return bean.getIphoneFileEName();
            }
        }
        
        return "";
    }
    
    @NonNull
    @Override
    public RingToneHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alert_ring_tone_holder, viewGroup, false);
        return new RingToneHolder(v);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RingToneHolder ringToneHolder, final int i) {
        String ringToneName = items.get(i).getIphoneFileName();
        ringToneHolder.nameView.setText(ringToneName);
        // The handler captures the position bound here; that stays correct because every selection
        // change calls notifyDataSetChanged, which rebinds all rows and replaces the handler. The
        // listener runs before the new name is stored, and clicks while the list is not selectable
        // do nothing.
        ringToneHolder.itemView.setOnClickListener(v -> {
            if (selectable) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(i), i);
                }
                this.selectedRingName = ringToneName;
                notifyDataSetChanged();
            }
        });
        //更改item字体颜色
        if (selectable) {//选中时字体颜色变化
            // With the list selectable, the row whose name equals the stored one gets c_1_1 and
            // the others c_1_6; when it is not selectable every row gets c_1_9 whatever name is
            // stored.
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
     * Position must lie in 0 to getItemCount() - 1; null comes back only when no list was given.
     */
    public PackagePbSound.Arr getItem(int position) {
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
        void onItemClick(PackagePbSound.Arr item, int position);
    }
}
