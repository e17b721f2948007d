/*
 * Builds and at once shows a dropdown list next to an anchor view. A tapped row is reported
 * through PopWindowCallBack, and then the list closes. The visible popup is the inner popWindow;
 * this object is the handle through which callers set the adapter, callback and dismiss listener.
 * The window is already showing when the constructor returns, so setContent and
 * setPopWindowCallback must follow right away, before any row can be tapped.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMoreKLinePopWindow extends PopupWindow {

    private PopupWindow popWindow;
    private Context context;
    private ListView listView;
    private PopWindowCallBack callBack;

    /**
     * When headWidth is false, the popup takes its width from a dimension resource and sits just
     * below the anchor. When true, it takes the anchor's width and sits at the anchor's x at the
     * top of the screen.
     */
    public PbMoreKLinePopWindow(Context context, View anchor, boolean headWidth) {
        this.context = context;
        popWindow = new PopupWindow(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        popWindow.setContentView(view);
        float popWidth32 = context.getResources().getDimension(R.dimen.pb_hq_pixel216);
        int anchorWidth = anchor.getWidth();
        if (!headWidth)
            popWindow.setWidth((int) popWidth32);
        else
            popWindow.setWidth(anchorWidth);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_7_1")));
        popWindow.setFocusable(true);
        // The anchor's screen position supplies the popup's x and, in the narrow mode, the y of
        // the anchor's bottom edge.
        int[] titleLocation = new int[2];
        anchor.getLocationOnScreen(titleLocation);
        int titleX = titleLocation[0];
        anchor.getLocationOnScreen(titleLocation);
        int titleY = titleLocation[1];
        if (!headWidth)
            popWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, titleX, titleY + anchor.getHeight());
        else {
            popWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, titleX, 0);
        }

        // Only a PbDrawableRadioButton anchor gets the arrow swap and has its dismiss forwarded to
        // dismissListener; for other anchors no dismiss listener is set here.
        if (anchor instanceof PbDrawableRadioButton) {
            bindArrowState(context, (PbDrawableRadioButton) anchor);
        }
        listView = (ListView) view.findViewById(R.id.lv_pb_detail_pop_kline);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                callBack.popwindowdo(i);
                popWindow.dismiss();
            }
        });
    }

    /**
     * Simulates a tap on a row, which runs the callback and dismisses the popup; positions past
     * the adapter's count are ignored. The view it passes is built by the adapter with no convert
     * view or parent.
     */
    public void setSelect(int position) {
        if (listView == null)
            return;
        if (listView.getAdapter().getCount() >= position + 1) {
            listView.performItemClick(listView.getAdapter().getView(position, null, null), position, listView.getAdapter().getItemId(position));
        }
    }

    private void bindArrowState(final Context context, final PbDrawableRadioButton anchor) {
        anchor.changeDrawableRight(R.drawable.pb_hq_detail_kline_time_open);
        // dismissListener is read when the dismiss happens, so setting it after construction still
        // takes effect.
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                anchor.changeDrawableRight(R.drawable.pb_hq_detail_kline_time_normal);
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });

    }

    public interface PopWindowCallBack {
        void popwindowdo(int positon);
    }

    public void setPopWindowCallback(PopWindowCallBack callback) {
        this.callBack = callback;
    }

    public void setContent(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    private OnDismissListener dismissListener;

    public void setOnDissmissCallback(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
