/*
 * A position row holder. The base class lays out the config cells, and assignViews then binds the
 * extra views this row adds. The owner fills them through the setters, each of which either shows
 * a value or hides its view. Clicks are wired through the button getters, since no listeners are
 * set here. Every setter needs assignViews to have run first.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

/**
 * One position row: cells from the "position" config, then days to expiry, expiry date, the
 * covered/long/short badges, the margin of a short holding and the reverse, close, exercise and
 * stop-loss buttons.
 */
public class OptionPositionListItem extends BaseListItemViewHolder<Context> {
    private TextView daysLeftText;
    private TextView dueDateText;
    private ImageView bdbzImage;
    private ImageView optionTypeImage;
    private TextView guaranteeText;
    private View fanshouBtn;
    private View qpBtn;
    private View xqBtn;
    private View zszyBtn;

    public OptionPositionListItem(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_position_listitem_layout;
    }

    @Override
    protected void assignViews(View view) {
        // The base class binds its config cells before the row's extra views are looked up and
        // colored.
        super.assignViews(view);
        daysLeftText = (TextView) findViewById(R.id.tv_position_days_left);
        dueDateText = (TextView) findViewById(R.id.tv_position_due_date);
        bdbzImage = (ImageView) findViewById(R.id.img_position_bdbz);
        optionTypeImage = (ImageView) findViewById(R.id.img_position_option_type);
        guaranteeText = (TextView) findViewById(R.id.tv_position_guarantee);
        fanshouBtn = findViewById(R.id.btn_position_fanshou);
        qpBtn = findViewById(R.id.btn_position_quick_close);
        xqBtn = findViewById(R.id.btn_position_detail);
        zszyBtn = findViewById(R.id.btn_position_zszy);
        int textColor = PbThemeManager.getInstance().getGeneralTextColor();
        daysLeftText.setTextColor(textColor);
        dueDateText.setTextColor(textColor);
        guaranteeText.setTextColor(textColor);
    }

    @Override
    protected JSONArray getConfigArray() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setDaysLeft(int days, String expression) {
        // A non-empty expression replaces the count; otherwise 5 days reads "剩余5天".
        daysLeftText.setText(TextUtils.isEmpty(expression) ? String.format("剩余%d天", days) : expression);
    }

    public void setDueDate(String date) {
        // A null date still shows the label, with nothing after it.
        dueDateText.setText("到期日 " + (date == null ? "" : date));
    }

    public void setBDBZ(int resId) {
        setImage(bdbzImage, resId);
    }

    public void setOptionType(int resId) {
        setImage(optionTypeImage, resId);
    }

    private void setImage(ImageView image, int resId) {
        // Zero means no badge and hides the image, so callers pass 0 when there is nothing to
        // show.
        if (resId == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(resId);
        }
    }

    /** The margin shows on an uncovered short holding (112 not "0", 125 not "1") only. */
    public void setGuarantee(String margin, String direction, String covered, int bdbz) {
        // A direction that is null or anything but "0" counts as short, and a covered value that
        // is null or anything but "1" counts as uncovered. For example, direction "1", covered "0"
        // and an empty margin give "保证金 ----".
        boolean shortUncovered = !"0".equals(direction) && !"1".equals(covered);
        if (shortUncovered) {
            guaranteeText.setVisibility(View.VISIBLE);
            guaranteeText.setText("保证金 " + (TextUtils.isEmpty(margin) ? "----" : margin));
        } else {
            guaranteeText.setVisibility(View.GONE);
        }
    }

    /** The buttons show on the selected row only (详情 reads the form's quote); reverse never on a covered holding. */
    public void setFanshouVisiable(boolean shown, boolean covered) {
        ((View) fanshouBtn.getParent()).setVisibility(shown ? View.VISIBLE : View.GONE);
        // The parent container follows shown alone, while reverse also needs an uncovered holding.
        // Shown true with covered true leaves the container visible and reverse hidden.
        fanshouBtn.setVisibility(shown && !covered ? View.VISIBLE : View.GONE);
    }

    public View getFanshouBtn() {
        // The getters hand out the buttons for wiring; this class sets no listeners on them.
        return fanshouBtn;
    }

    public View getQPBtn() {
        return qpBtn;
    }

    public View getXqBtn() {
        return xqBtn;
    }

    public View getZSZY() {
        return zszyBtn;
    }
}
