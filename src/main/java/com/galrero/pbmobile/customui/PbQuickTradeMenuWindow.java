/*
 * Pops up a row of buttons built from a list of PbQuickTradeMenuItem and reports the menuId of a
 * tapped item through MenuClickCallback. The constructor copies the item list, inflates the
 * container, picks a themed background and creates one Button per item, so menuButtons.get(i)
 * belongs to menuItems.get(i). Visibility, enabled state and text are changed later through that
 * shared index. showAtLocation swaps the background for the chosen side just before showing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQuickTradeMenuWindow extends PopupWindow implements View.OnClickListener {
    private Context                     context;
    /**
     * Ids compared with PbQuickTradeMenuItem.menuId by setButtonVisible, setButtonEnable,
     * setItemGone and onClick.
     */
    public static final int             BTN_MENU_SELFSTOCK  = 100;//自选
    public static final int             BTN_MENU_QUICKBUY   = 101;//快速买入
    public static final int             BTN_MENU_QUICKSELL  = 102;//快速卖出
    public static final int             BTN_MENU_YUJING = 103;//预警
    public static final int             BTN_MENU_TIAOJIANDAN = 104;//条件单
    public static final int             BTN_MENU_XUNJIA = 105;//询价
    public static final int             BTN_MENU_TRADE = 108;//交易


    /**
     * Own copy of the caller's list, so later adds or removes in the caller's list do not affect
     * the menu; the item objects themselves are shared.
     */
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Parallel to menuItems: entry i is the button made for item i, including items that were
     * null.
     */
    private ArrayList<Button>               menuButtons;
    private LinearLayout                    menuLayout;
    private View                            menuView;

    private MenuClickCallback menuClickCallback = null;

    public PbQuickTradeMenuWindow(Context pContext, ArrayList<PbQuickTradeMenuItem> items){
        super(pContext);
        context = pContext;
        menuItems = new ArrayList<PbQuickTradeMenuItem>();
        menuItems.addAll(items);

        menuView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_quick_trade_menu, null);
        setContentView(menuView);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // A fully transparent drawable gives the popup a background without drawing anything; the
        // visible look comes from menuLayout's background.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        menuLayout = (LinearLayout) menuView.findViewById(R.id.llayout_trade_menu);
        // Starts with the left-side variant for the current theme; showAtLocation may replace it.
        if(PbThemeManager.getInstance().isBlackTheme()){
        	menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_black_select_left));
        }else {
        	menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_select_left));
		}
        initMenus();
    }

    public void setMenuClickCallback(MenuClickCallback callback){
        menuClickCallback = callback;
    }

    /*按下标设置菜单项文字*/
    public void setMenuItemText(int menuId, String str){
        Button button = null;
        if(menuButtons == null || menuId < 0 || menuId >= menuButtons.size()){
            return ;
        }
        button = menuButtons.get(menuId);
        button.setText(str);
    }

    protected void initMenus(){
        int imenuItemNum = 0;
        Button button = null;
        PbQuickTradeMenuItem item = null;
        // One params object is reused for every button and set to the same values each pass; width
        // 0 with weight 1 splits the layout's width evenly among visible buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imenuItemNum = menuItems.size();
        menuButtons = new ArrayList<Button>(imenuItemNum);

        for(int i = 0;i < imenuItemNum;i++){
            item = menuItems.get(i);
            button = new Button(context);

            // Height is 36 dip converted to pixels; margins come from dimension resources passed
            // through px2dip.
            params.height = PbViewTools.dip2px(context, 36);
            params.width = 0;
            params.weight = 1;
            params.leftMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
            params.rightMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
            params.topMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));
            params.bottomMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));

            button.setSingleLine(true);
            button.setGravity(Gravity.CENTER);
            // A null item still gets a plain button, which keeps the index match with menuItems.
            if(item != null){
                button.setText(item.menuText);
                button.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
                if(button.isEnabled() == false)
                    button.setTextColor(PbThemeManager.getInstance().getColorById("c_1_9"));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.menuTextSize);
                button.setBackgroundResource(item.menuBGId);
            }
            menuButtons.add(button);
            menuLayout.addView(button, params);
        }

        setChildClickListeners();


    }

    /**
     * Acts only on the first item whose menuId matches, then returns; an unknown id changes
     * nothing. GONE removes the button from layout, so the other weighted buttons widen to fill
     * the space.
     */
    public void setButtonVisible(int buttonId, boolean visible){
        for(int i = 0;i < menuItems.size();i++){
            PbQuickTradeMenuItem tItem = menuItems.get(i);
            int menuItemId = tItem.menuId;
            Button button = menuButtons.get(i);
            if(menuItemId == buttonId){
                if(visible == true)
                    button.setVisibility(View.VISIBLE);
                else
                    button.setVisibility(View.GONE);
                return;
            }
        }
    }

    /**
     * Same first-match lookup as setButtonVisible; a disabled button stays visible but does not
     * deliver clicks.
     */
    public void setButtonEnable(int buttonId, boolean enable){
        for(int i = 0;i < menuItems.size();i++){
            PbQuickTradeMenuItem tItem = menuItems.get(i);
            int menuItemId = tItem.menuId;
            Button button = menuButtons.get(i);
            if(menuItemId == buttonId){
                if(enable == true)
                    button.setEnabled(true);
                else
                    button.setEnabled(false);
                return;
            }
        }

    }

    /**
     * Registers this window on every child of menuLayout, which covers each button added in
     * initMenus, so it must run after they are added.
     */
    private void   setChildClickListeners(){
        View  view;
        int   numView = menuLayout.getChildCount();

        for(int i = 0;i < numView;i++){
            view = menuLayout.getChildAt(i);
            if(view != null){
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays -1 when the tapped view is not one of the item buttons, and the callback is still
        // called with -1.
        int menuId = -1;
        Button button = null;
        int iSize = menuButtons.size();

        for(int i = 0;i < iSize;i++){
            // Stops at the shorter of the two lists so menuItems.get(i) cannot go out of range.
            if(i >= menuItems.size()){
                break;
            }
            button = menuButtons.get(i);
            if(v == button){
                PbQuickTradeMenuItem tItem = menuItems.get(i);
                menuId = tItem.menuId;
            }
        }

        if(menuClickCallback != null){
            menuClickCallback.onMenuItemClick(menuId);
        }
    }

    /**
     * First makes every button visible, then hides those whose menuId is in arrayList, so each
     * call replaces the previous hidden set: setItemGone with BTN_MENU_QUICKBUY, then with
     * BTN_MENU_QUICKSELL, leaves only the quick-sell button hidden. arrayList must not be null.
     */
    public void setItemGone(ArrayList<Integer> arrayList){
        Button button = null;

        for(int i = 0;i < menuButtons.size();i++){
            button = menuButtons.get(i);
            button.setVisibility(View.VISIBLE);
        }

        for(int i = 0;i < menuItems.size();i++){
            PbQuickTradeMenuItem item = menuItems.get(i);
            for(int j = 0;j < arrayList.size();j++){
                int menuId = arrayList.get(j);
                if(item.menuId == menuId){
                    button = menuButtons.get(i);
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the background variant from the current theme and showLeft, then shows the popup with
     * the standard PopupWindow call.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, boolean showLeft) {
        if(PbThemeManager.getInstance().isBlackTheme()){
            if(showLeft){
                menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_black_select_left));
            }else {
                menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_black_select_right));
            }
        }else {
            if(showLeft){
                menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_select_left));
            }else {
                menuLayout.setBackground(context.getResources().getDrawable(R.drawable.pb_quick_trade_menu_bg_select_right));

            }
        }
        super.showAtLocation(parent, gravity, x, y);
    }
    /**
     * Receives the tapped item's menuId, or -1 as described in onClick.
     */
    public interface MenuClickCallback{
        public void onMenuItemClick(int menuId);
    }
}
