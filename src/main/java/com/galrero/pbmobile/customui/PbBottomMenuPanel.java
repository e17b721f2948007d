/*
 * A horizontal bottom navigation bar with one equal-width PbImageText per navigator item, which
 * reports taps to a BottomPanelCallback. The constructor copies the given items, or builds five
 * default items from pageIds when none are given. It then adds the child views, applies the theme
 * background, sets icons and attaches click listeners. onClick and setBtnChecked check the
 * matching item and uncheck the others. onClick (only when a callback is set) and
 * defaultBtnChecked also store the chosen position in PbMainNavgatorManager.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.utils.PbSelectorUtils;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbBottomMenuPanel extends LinearLayout implements View.OnClickListener
{
    private ArrayList<PbImageText> menuItems;
    private ArrayList<PbMainNavigatorItem> navItems;
    /**
     * Number of navigator items; it bounds every item loop and equals navItems.size() once the
     * constructor finishes.
     */
    private int itemCount = 0;
    private int backgroundColor = Color.rgb(243, 243, 243);
    private BottomPanelCallback callback = null;
    private Context context;
    /**
     * True only when the fallback list from pageIds is in use; initBottomPanel then reads
     * navIconSelectors by index instead of resolving drawable names.
     */
    private boolean defaultItems = false;
    
    private static final int[] pageIds = 
    {   
        900001, // 首页
        803000, // 自选
        801000, // 行情
        902000, // 交易
        805001, // 我的
    };
    
    /**
     * Parallel to pageIds: entry i is the icon for pageIds[i], so both arrays need the same
     * length.
     */
    private static final int[] navIconSelectors =
            {   
                R.drawable.pb_selector_main_panel_home,
                R.drawable.pb_selector_main_panel_zixuan,
                R.drawable.pb_selector_main_panel_hq,
                R.drawable.pb_selector_main_panel_trade,
                R.drawable.pb_selector_main_panel_user,
            };    

    public PbBottomMenuPanel(Context context, AttributeSet attrs, ArrayList<PbMainNavigatorItem> tableinfos)
    {
        super(context, attrs);
        this.context = context;
        
        navItems = new ArrayList<PbMainNavigatorItem>();

        if (tableinfos != null)
        {
            navItems.addAll(tableinfos);
            itemCount = navItems.size();
        }
        
        // Reached when tableinfos is null or empty; every fallback item gets only a page id and
        // jump type 0.
        if (itemCount <= 0)
        {
            defaultItems = true;
            for (int i = 0; i < pageIds.length; ++i)
            {
                PbMainNavigatorItem navigatorItem = new PbMainNavigatorItem();
                navigatorItem.mPageId = pageIds[i];
                navigatorItem.mJumpType = 0;
                navItems.add(navigatorItem);
                // Updated on each pass, so after the loop it equals pageIds.length, which is 5.
                itemCount = navItems.size();
            }
        }
        
        buildItemViews(context);
    }

    private void buildItemViews(Context context)
    {
        setOrientation(HORIZONTAL);

        LayoutParams imgTxtLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        menuItems = new ArrayList<PbImageText>(itemCount);

        for (int i = 0; i < itemCount; ++i)
        {
            PbImageText item = new PbImageText(context);
            menuItems.add(item);

            // 底部菜单宽度自适应，均分屏幕宽度
            imgTxtLayoutParams.width = 0;
            imgTxtLayoutParams.weight = 1;
            // With width 0 and weight 1 on every child, LinearLayout splits the width evenly; for
            // example, five items on a 1080 px bar get 216 px each.
            addView(menuItems.get(i), imgTxtLayoutParams);
        }

        // Runs after the children exist, so initBottomPanel can reach them through menuItems.
        updateBackgroundColor();
        initBottomPanel();
    }

    public void updateBackgroundColor()
    {
        // The colour is read from the theme manager on each call, so calling this again after a
        // theme switch repaints the bar.
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_4"));
    }

    /**
     * Icons come from drawable names in each navigator item. Default items built from pageIds set
     * no image names, so they use the navIconSelectors drawables instead.
     */
    public void initBottomPanel()
    {
        int size = menuItems.size();

        for (int i = 0; i < size; ++i)
        {
            if (i < itemCount)
            {
                PbImageText myMenuItem = menuItems.get(i);
                if (myMenuItem != null)
                {
                    if (defaultItems)
                    {
                        myMenuItem.setImageDrawable(context.getResources().getDrawable(navIconSelectors[i]));
                    }
                    else if (i < navItems.size())
                    {
                        // getIdentifier looks up the drawable by name in the app's own package at
                        // runtime and returns 0 when the name is not found.
                        int normalImageId = context.getResources().getIdentifier(
                                navItems.get(i).mImgNormal, "drawable", context.getPackageName());
                        int selectedImageId = context.getResources().getIdentifier(
                                navItems.get(i).mImgSelected, "drawable", context.getPackageName());
                        myMenuItem.setImageDrawable(PbSelectorUtils.createCheckSelector(context, normalImageId, selectedImageId));
                    }
                }
            }
        }
        
        // A listener goes on every child view; a tap on a view outside the first itemCount menu
        // items leaves position at -1 in onClick.
        bindItemClicks();
    }

    private void bindItemClicks()
    {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            View item = getChildAt(i);
            if (item != null)
            {
                item.setOnClickListener(this);
            }
        }
    }

    public void setBottomCallback(BottomPanelCallback bottomcallback)
    {
        callback = bottomcallback;
    }

    @Override
    public void onClick(View v)
    {
        // Stays -1 unless the tapped view is one of the menu items; in that case no callback is
        // made.
        int position = -1;
        
        for (int i = 0; (i < menuItems.size()) && (i < itemCount); ++i)
        {
            PbImageText item = menuItems.get(i);
            // Identity comparison: the clicked view must be the very PbImageText instance that was
            // added.
            if (v == item)
            {
                item.setChecked(true);
                position = i;
            }
            else
            {
                item.setChecked(false);
            }
        }
        
        if (position >= 0 && position < navItems.size())
        {
            // The position is stored in the navigator manager only when a callback is set.
            if (callback != null)
            {
                callback.onBottomPanelClick(navItems.get(position));
                PbMainNavgatorManager.getInstance().setNavigatorPosition(position);
            }
            
        }
    }
    
    /**
     * Falls back to position 0 when no item has pageId. It checks that one item and leaves the
     * checked state of the others unchanged, so it suits setting the initial selection.
     */
    public void defaultBtnChecked(int pageId)
    {
        int position = 0;
        for (int i = 0; i < itemCount; i++)
        {
            if (pageId == navItems.get(i).mPageId)
            {
                position = i;
                break;
            }
        }
        
        if (menuItems.size() > 0 && position < menuItems.size())
        {
            PbImageText item = menuItems.get(position);
            if (item != null)
            {
                item.setChecked(true);
                PbMainNavgatorManager.getInstance().setNavigatorPosition(position);
            }
        }
    }

    public void setBtnChecked(int pageid)
    {
        int position = 0;
        
        for (int i = 0; i < itemCount; i++)
        {
            // pages 802000 and 902000 share the same bottom button
            boolean isBtnPage = (pageid == 802000
                    || pageid == 902000)
                    && (navItems.get(i).mPageId == 802000
                    || navItems.get(i).mPageId == 902000);
            
            if (isBtnPage || pageid == navItems.get(i).mPageId)
            {
                position = i;
                break;
            }
        }
        
        // Unlike defaultBtnChecked, this does not record the position in PbMainNavgatorManager.
        for (int i = 0; (i < menuItems.size()) && (i < itemCount); ++i)
        {
            PbImageText item = menuItems.get(i);
            if (position == i)
            {
                item.setChecked(true);
            }
            else
            {
                item.setChecked(false);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    public interface BottomPanelCallback
    {
        /**
         * Receives the navigator item at the tapped position.
         */
        void onBottomPanelClick(PbMainNavigatorItem item);
    }
}
