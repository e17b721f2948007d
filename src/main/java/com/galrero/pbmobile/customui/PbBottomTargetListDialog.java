/*
 * Wraps a themed, centred Dialog that shows a title above a list and reports the tapped row
 * through DialogcallbackTarget. The constructor inflates the layout, colours its parts from
 * PbThemeManager and reads the size dimensions once. setContent installs the adapter and resizes
 * the window from its row count, so call it before show. setDialogCallback must be called before a
 * row can be tapped, because the item listener calls the callback directly.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbBottomTargetListDialog
{
    private Dialog dialog;
    private ListView listView;
    private TextView titleView;

    private final Window window;
    /**
     * Stored in pixels, as returned by getDimension, and read once here.
     */
    private final float maxListHeight;
    private final float itemHeight;
    
    private Context context;
    private DialogcallbackTarget callback;
    private View separatorLine;
    
    public interface DialogcallbackTarget
    {
        void dialogdo(int position);
    }

    public PbBottomTargetListDialog(Context context)
    {
        this.context = context;
        dialog = new Dialog(this.context, R.style.PbSearchDialogStyle);
        dialog.setContentView(R.layout.pb_view_sheet_dialog);

        window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // A fully transparent window background, so only the layout's themed backgrounds show.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        maxListHeight = context.getResources().getDimension(R.dimen.pb_hq_pixel764);
        itemHeight = context.getResources().getDimension(R.dimen.pb_hq_pixel115);

        dialog.findViewById(R.id.ll_sheet_dialog).setBackgroundColor(
                PbThemeManager.getInstance().getColorById("c_7_1"));
        dialog.findViewById(R.id.view_bottom).setBackgroundColor(
                PbThemeManager.getInstance().getColorById("c_7_1"));
        this.listView = (ListView) dialog.findViewById(R.id.device_list);
        separatorLine = (View) dialog.findViewById(R.id.line_sep);
        separatorLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
        this.listView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById(
                "c_7_2")));
        // One-pixel dividers in the same theme colour as the separator line.
        this.listView.setDividerHeight(1);

        this.titleView = (TextView) dialog.findViewById(R.id.txt_mydialog_title);
        this.titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The dialog closes first, then the callback receives the zero-based row index.
                dismiss();
                callback.dialogdo(position);
            }
        });
    }

    public void setDialogCallback(DialogcallbackTarget callback)
    {
        this.callback = callback;
    }

    public void setCancelable(boolean cancelable)
    {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledTouch)
    {
        dialog.setCanceledOnTouchOutside(canceledTouch);
    }

    public void setContent(ListAdapter adapter)
    {
        listView.setAdapter(adapter);
        resizeToAdapter(adapter);
    }

    private void resizeToAdapter(ListAdapter adapter)
    {
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Five or more rows use the fixed maximum height, and the list scrolls inside it.
        if (adapter.getCount() >= 5)
        {
            attributes.height = (int) maxListHeight;
        }
        else
        {
            // Height is one row more than the entry count, plus 6 px; for example, if itemHeight
            // were 100 px, 3 entries would give 100 × 4 + 6 = 406 px.
            attributes.height = (int) (itemHeight * (1 + adapter.getCount()) + 6 * 1.0f);
        }

        // Width comes from a fixed dimension and does not depend on the content.
        attributes.width = (int) context.getResources().getDimension(R.dimen.pb_hq_pixel720);

        window.setAttributes(attributes);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void show()
    {
        dialog.show();
    }

    public void hide()
    {
        // Hiding keeps the dialog so show can bring it back, whereas dismiss removes it.
        dialog.hide();
    }

    public void dismiss()
    {
        dialog.dismiss();
    }
}
