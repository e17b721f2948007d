/*
 * Provides the shared shell for quote pages: it inflates a layout with a title bar, a left sliding
 * group menu inside a drawer, a right settings drawer and a content frame that subclasses fill
 * through addChildView. Choosing a page, from the title popup or at creation, goes through
 * SetItemClick, which marks the entry chosen and asks the host activity to switch fragments;
 * onAttach casts that activity to PbOnHQFragmentListener. The static lists sHQIds and sHQitems
 * hold page ids and titles at matching positions. Lifecycle callbacks register this page's handler
 * with PbUIManager while it is visible and drop it when paused or hidden, and a local broadcast
 * receiver forwards theme changes.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.hqmenu.PbHqSettingMenuDrawer;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses must supply addChildView, which onCreateView calls after the title bar and colours
 * are set up. They may also override the empty hooks initData, setMineHQMenuName,
 * slidingMenuItemChange and getHQTableItemMap to give the group menu content.
 */
public abstract class PbHQBaseFragment extends Fragment implements PbOnThemeChangedListener {


    /**
     * Label of the first sliding menu entry and the default for mCurrentItem and mChosedGroup.
     * slidingMenuChange always puts it first and drops any map key equal to it, so it appears only
     * once.
     */
    public static final String ALLINDEX = "全部";
    private Dialog progressDialog;
    protected Activity mActivity;
    protected View mView;
    protected FrameLayout mflContent;
    protected int mOwner = -1;
    protected int mPagerId;
    protected int mReceiver = -1;
    protected Handler mBaseHandler = null;
    protected PbOnHQFragmentListener mListener;
    protected ImageView mMineHQSettingBtn;

    public PbListViewSlindingMenuAdapter mSlidingAdapter;
    public android.support.v4.widget.DrawerLayout mDrawerLayout;
    private PopupWindow popWindow;
    public TextView tv_public_head_left;
    public ImageView tv_public_head_left_back;
    public DrawerLayout mRootDrawerlayout;
    public View incl_head_titlebar;
    public ListView lv_sliding_menu;
    public FrameLayout mMenuDrawer;


    public String mChosedGroup;
    private String apTitle;
    private Drawable saixuanDrawable;
    /**
     * Name of the selected sliding menu entry. The sliding adapter compares each row to it with
     * equals to pick the highlight colour, and resets it to ALLINDEX if it is null or empty.
     */
    public String mCurrentItem = ALLINDEX;
    protected ImageView img_public_head_right_update;
    private PbHqSettingMenuDrawer settingMenuDrawer;
    /**
     * Horizontal offset the content frame was last animated to. Both the slide and open callbacks
     * start their next animation from it, so the content does not jump back to zero.
     */
    private int lastTranslateX = 0;
    /**
     * Moves the content frame along with the left group menu. SetItemClick attaches it for some
     * page ids and removes it for others, so those other pages get no content shift and no menu
     * refresh on drag.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View view, float v) {

            // While the right-side drawer is open, sliding events are ignored so the content is
            // not shifted.
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                return;
            }
            // Only the left group list moves the content; events from other drawer views are
            // ignored.
            if ((view.getId()) != R.id.lv_sliding_menu) return;
            // Animates from the previous offset to the list's current right edge. Fill-after keeps
            // the frame at the end position, since a TranslateAnimation does not move the view
            // itself.
            TranslateAnimation animation = new TranslateAnimation(lastTranslateX, lv_sliding_menu.getRight(), 0, 0);
            animation.setDuration(100);
            animation.setFillAfter(true);
            mflContent.startAnimation(animation);
            lastTranslateX = lv_sliding_menu.getRight();
        }

        @Override
        public void onDrawerOpened(View view) {

            // On full open, the frame is animated over a longer 500 ms to the list's final right
            // edge, the width the menu covers.
            TranslateAnimation animation = new TranslateAnimation(lastTranslateX, lv_sliding_menu.getRight(), 0, 0);
            animation.setDuration(500);
            animation.setFillAfter(true);
            mflContent.startAnimation(animation);
            lastTranslateX =  lv_sliding_menu.getRight();
        }

        @Override
        public void onDrawerClosed(View view) {

        }

        @Override
        public void onDrawerStateChanged(int i) {
            // 1: the drawer is being dragged
            if (i == 1) {
                // A drag rebuilds the menu from getHQTableItemMap. When only the ALLINDEX entry is
                // left there is nothing to choose, so the drawer is closed again.
                slidingMenuChange();
                if (slidingMenuItems.size() <= 1) {
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    };
    /**
     * Backing list for the sliding adapter. It is created once in initMenu and afterwards only
     * cleared and refilled, so the adapter keeps seeing the same list.
     */
    private ArrayList<String> slidingMenuItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cached so that adapters, dialogs and the popup can use it later; it is set here, before
        // onCreateView runs.
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so lv_sliding_menu already exists when initMenu wires it.
        // initData comes first so a subclass can prepare the data the menu reads.
        initData();
        this.mChosedGroup = ALLINDEX;
        initMenu();
    }


    public void initData()
    {

    }

    public void initMenu()
    {
        if (this.slidingMenuItems == null)
        {
            // An existing list is kept, so a second call does not lose its items.
            this.slidingMenuItems = new ArrayList<String>();
        }

        // A new adapter is built on each call, but always over the same list.
        mSlidingAdapter = new PbListViewSlindingMenuAdapter(mActivity, slidingMenuItems);
        lv_sliding_menu.setAdapter(mSlidingAdapter);
        lv_sliding_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                mDrawerLayout.closeDrawer(Gravity.LEFT);
                // mCurrentItem is updated before the hooks run, so they and the next redraw of the
                // list see the new choice.
                mCurrentItem = slidingMenuItems.get(i);
                slidingMenuItemChange(slidingMenuItems.get(i));
                {
                    setMineHQMenuName(mCurrentItem);
                }
            }
        });
    }

    protected void setMineHQMenuName(String item)
    {

    }


    /**
     * Rows of the page title popup, built from popItems. The row at chosenIndex is highlighted and
     * marked, and tapping a row calls SetItemClick with its position.
     */
    class ContentAdapter extends BaseAdapter
    {
        class ViewHolder
        {
            public View itemView;
            public TextView nameView;
            public ImageView checkView;
            public View lineView;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            ViewHolder holder = null;

            if (view == null)
            {
                holder = new ViewHolder();
                view = View.inflate(PbHQBaseFragment.this.mActivity.getApplicationContext(), R.layout.pb_hq_popwindow_item,
                        null);
                holder.itemView = view.findViewById(R.id.rl_item);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
                holder.lineView = view.findViewById(R.id.line_item);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(popItems.get(position));
            // Each row is reset to the normal colour and hidden mark first, because recycled views
            // may still carry the chosen colour and mark.
            holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.checkView.setVisibility(View.GONE);
            if (position == chosenIndex)
            {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                holder.checkView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // position is the row index. It matches the index in sHQIds and sHQitems
                    // because popItems is copied from sHQitems in order.
                    SetItemClick(position);
                }
            });
            holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            return view;
        }
        @Override
        public int getCount()
        {
            // popItems is null until initPopWindow runs, so the count is 0 until then.
            if (null == popItems)
            {
                return 0;
            }
            return popItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (popItems == null)
            {
                return null;
            }
            return popItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

    }




    /**
     * Returns no map here, so slidingMenuChange leaves only ALLINDEX unless a subclass returns
     * groups keyed by name.
     */
    protected HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap()
    {
        return null;
    }

    public int getPageId() {
        return mPagerId;
    }

    public void slidingMenuChange()
    {
        // Cleared and refilled in place because the adapter holds this same list.
        slidingMenuItems.clear();
        slidingMenuItems.add(ALLINDEX);
        HashMap<String, ArrayList<PbNameTableItem>> itemMaps = getHQTableItemMap();

        // With no groups to add, the list is told of its reset to ALLINDEX before returning.
        if ((itemMaps == null) || itemMaps.size() <= 1)
        {
            mSlidingAdapter.notifyDataSetChanged();
            return;
        }
        // Every non-empty key other than ALLINDEX becomes an entry. For example, keys ALLINDEX, A
        // and B give ALLINDEX, A, B, while a map whose only key is A gives just ALLINDEX because
        // of the size check above. HashMap iteration order is unspecified, so the order of the
        // groups is not fixed.
        Iterator iterator = itemMaps.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            if ((key != null) && (key.isEmpty() == false) && (key.equals(ALLINDEX) ==false))
            {
                slidingMenuItems.add(key);
            }
        }

        mSlidingAdapter.notifyDataSetChanged();
    }

    public void slidingMenuItemChange(String item)
    {

    }




    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast comes first, so if the host is not a PbOnHQFragmentListener no receiver is
            // registered. The ClassCastException is rethrown with the activity's name.
            mListener = (PbOnHQFragmentListener) activity;
            // Registered on the local broadcast manager for the change-theme action and
            // unregistered in onDetach; it calls back into onThemeChanged.
            mThemeChangeReceiver = new PbThemeChangeReceiver(this);
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
            LocalBroadcastManager.getInstance(getActivity()
                    .getApplicationContext()).registerReceiver(mThemeChangeReceiver, broadcastFilter);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Order matters here. The title bar lookups set the views and drawer layouts that
        // initBaseViewColors colours and that getDrawerView needs, and addChildView runs only
        // after the shell exists.
        mView = inflater.inflate(R.layout.pb_hq_basefragment, null);
        initTitleBarViews();
        initBaseViewColors();
        addChildView();
        refreshDrawerMenu();
        // hqPage stays 10 when there is no listener. The page id is looked up in sHQIds and the
        // matching index is selected, which also asks the host to switch to that page. An id that
        // is not in sHQIds selects nothing.
        if (null != mListener){
            hqPage = mListener.getHQPage();
        }
        if (sHQIds != null){
            for (int i = 0;i < sHQIds.size();i++){
                if (hqPage == sHQIds.get(i)){
                    SetItemClick(i);
                    break;
                }
            }
        }
        return mView;
    }

    public void refreshDrawerMenu() {
        // The container is found lazily, so the method also works when called again after
        // creation.
        if (null == mMenuDrawer && mView != null) {
            mMenuDrawer = (FrameLayout) mView.findViewById(R.id.pb_hq_drawer_layout);
        }
        if (mMenuDrawer != null) {
            // Old drawer content is removed before a fresh menu drawer is added, so repeated calls
            // never stack views.
            mMenuDrawer.removeAllViews();
            mMenuDrawer.addView(getDrawerView());
        }

    }
    public View getDrawerView(){
        // Each call replaces settingMenuDrawer, so onResume and onThemeChanged reach the newest
        // drawer. mRootDrawerlayout must already be set, which initTitleBarViews does.
        settingMenuDrawer = new PbHqSettingMenuDrawer(PbActivityStack.getInstance().currentActivity(), mRootDrawerlayout, null);
        return settingMenuDrawer;
    }

    public void addHViews(PbTHScrollView tHSV){

    }
    public void addHViews(PbCHScrollView cHSV){

    }
    public void addHViews(PbCHScrollView cHSV,ListView colListView){

    }
    public abstract void addChildView();
    /**
     * Page ids and titles kept at matching positions and shared by all instances. SetItemClick and
     * setItemChoosed index both lists with one position, so sHQIds must be set before a page is
     * chosen.
     */
    public static ArrayList<Integer> sHQIds = null;
    public static ArrayList<String> sHQitems = new ArrayList<>();
    private ArrayList<String> popItems;
    private TextView middleTitleView;
    private ImageView searchView;
    /**
     * Index into sHQIds and sHQitems of the page shown in the title; the popup highlights this
     * row.
     */
    private int chosenIndex = 0;
    private void initTitleBarViews(){
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);
        middleTitleView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_withimg);
        middleTitleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_4"));

        tv_public_head_left = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_left);
        tv_public_head_left.setOnClickListener(clickListener);
        tv_public_head_left.setText(ALLINDEX);
        tv_public_head_left.setMaxEms(6);
        saixuanDrawable = getResources().getDrawable(R.drawable.pb_hq_slidingmenu_saixuan_new);

        tv_public_head_left_back = (ImageView) mView.findViewById(R.id.img_public_head_left_back);

        // The back arrow is shown only when PbSdkData reports getSdkTBack true and an SDK type
        // other than "1"; otherwise it is hidden.
        if (PbSdkData.getInstance().getSdkTBack() && !TextUtils.equals(PbSdkData.getInstance().getSdkType(),"1"))
        {
            tv_public_head_left_back.setVisibility(View.VISIBLE);
        }
        else {
            tv_public_head_left_back.setVisibility(View.GONE);
        }

        tv_public_head_left_back.setOnClickListener(clickListener);

        if (saixuanDrawable != null)
        {
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size; otherwise it would draw with empty bounds.
            saixuanDrawable.setBounds(0, 0, saixuanDrawable.getMinimumWidth(),
                    saixuanDrawable.getMinimumHeight());
            tv_public_head_left.setCompoundDrawables(saixuanDrawable, null, null, null);
            tv_public_head_left.setCompoundDrawablePadding(10);
        }

        middleTitleView.setVisibility(View.VISIBLE);
        middleTitleView.setOnClickListener(clickListener);
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);
        searchView = (ImageView) mView.findViewById(R.id.img_public_head_right_search);

        searchView.setOnClickListener(clickListener);
        searchView.setVisibility(View.VISIBLE);

        img_public_head_right_update = (ImageView) mView.findViewById(R.id.img_public_head_right_update);
        img_public_head_right_update.setOnClickListener(clickListener);
        // The update button is wired to the click listener but starts hidden.
        img_public_head_right_update.setVisibility(View.GONE);
        this.mMineHQSettingBtn = ((ImageView) mView.findViewById(R.id.img_public_head_right_myhq_setting));
        this.mMineHQSettingBtn.setVisibility(View.VISIBLE);
        this.mMineHQSettingBtn.setOnClickListener(this.clickListener);

        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawerlayout);
        mflContent = ((FrameLayout) mView.findViewById(R.id.fl_content));
        lv_sliding_menu = (ListView) mView.findViewById(R.id.lv_sliding_menu);
        // A zero-alpha scrim leaves the content undimmed while the menu is open.
        int color = Color.parseColor("#00ffffff");
        this.mDrawerLayout.setScrimColor(color);
        mDrawerLayout.setDrawerListener(drawerListener);
        mRootDrawerlayout = (DrawerLayout) mView.findViewById(R.id.root_drawer_layout);
        // Mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED. Users cannot swipe the left menu open,
        // but the title button still opens it in code.
        this.mDrawerLayout.setDrawerLockMode(1);
    }
    private ListView popListView;


    private long lastPushTime = 0;

    /**
     * Returns true when called again within timeSpan ms of the last accepted call; only accepted
     * calls move the timestamp. For example, with 500: after a call accepted at 1000, a call at
     * 1300 is filtered and the mark stays at 1000, so a call at 1600 is accepted.
     */
    public boolean filterFastPush(long timeSpan)
    {
        long cur = System.currentTimeMillis();
        if (cur - lastPushTime < timeSpan)
        {
            return true;
        }
        lastPushTime = System.currentTimeMillis();
        return false;
    }
    /**
     * Builds the title popup once. clickListener calls this only while popWindow is null, so
     * popItems is a copy of sHQitems as it was at that moment, and later changes to sHQitems do
     * not reach the popup.
     */
    public void initPopWindow()
    {
        View view = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.pb_hq_popwindow, null);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_15")));
        // Being focusable, together with the background drawable, lets a touch outside the popup
        // or the back key dismiss it.
        popWindow.setFocusable(true);
        popListView = (ListView) view.findViewById(R.id.lv_pop_item);
        popItems = new ArrayList<String>();
        for (String str:sHQitems){
            popItems.add(str);
        }
        popListView.setAdapter(new ContentAdapter());
        // The touch interceptor only logs and returns false, so touches go on to the popup as
        // normal.
        popWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("hqpop", "onTouch : ");
                return false;
            }
        });
    }


    /**
     * Page id asked of the host in onCreateView; 10 is used when there is no listener.
     */
    private int hqPage = 10;



    /**
     * Marks position as chosen, closes the popup if it was built, then looks up the page id at
     * that position. Ids 10, 11, 15, 18 and 21 reattach drawerListener so the content follows the
     * group menu; 12, 13, 14 and 20 remove it. Each case asks the host to switch to that id only
     * when mListener is set. Any other id changes only the title and the highlight.
     */
    public void SetItemClick(int position){
        setItemChoosed(position);
        if ( popWindow != null ){
            popWindow.dismiss();
        }
        switch (sHQIds.get(position)){
            case 10:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(10);
                }
            }
            break;
            case 11:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(11);
                }
            }break;
            case 12:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(12);
                }
            }
            break;
            case 13:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(13);
                }
            }break;
            case 14:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(14);
                }
            }
            break;
            case 15:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(15);
                }
            }
            break;
            case 18:{
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(18);
                }
            }
            break;
            case 20:
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(20);
                }break;
            case 21:
                if (mListener != null){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(21);
                }break;

        }

    }
    /**
     * Shows the title from sHQitems at the same index, so sHQitems must be at least as long as the
     * index used.
     */
    public void setItemChoosed(int position) {
        chosenIndex = position;
        middleTitleView.setText(sHQitems.get(position));
        middleTitleView.setCompoundDrawablePadding(10);
    }
    /**
     * One listener serves every title bar control and picks the action by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.tv_public_head_middle_name_withimg)
            {
                // The popup is built lazily on the first tap, reused afterwards and dropped below
                // the whole title bar.
                if (popWindow == null){
                    initPopWindow();
                }
                popWindow.showAsDropDown(incl_head_titlebar);
            }
            else if (id == R.id.img_public_head_right_search)
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, PbStockSearchActivity.class);
                startActivity(intent);
            }
            else if (id == R.id.tv_public_head_left)
            {
                // The left title toggles the group menu. Before opening, it rebuilds the entries
                // so the list reflects the current getHQTableItemMap.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                else
                {
                    slidingMenuChange();
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
            else if (id == R.id.img_public_head_right_myhq_setting)
            {
                // Opens the settings menu held in the root drawer at the end edge.
                mRootDrawerlayout.openDrawer(Gravity.END);
            }
            else if (id == R.id.img_public_head_left_back)
            {
                getActivity().finish();
            }
        }
    };


    /**
     * Applies theme colours by view id within mView. On the first pass from onCreateView,
     * mMenuDrawer and mSlidingAdapter are still null, so only later calls recolour them. The
     * adapter refresh makes the rows re-read their colours in getView.
     */
    public void initBaseViewColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.incl_head_titlebar, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_public_head_middle_name_withimg, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.drawerlayout, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.lv_sliding_menu, "c_4_15");
        if (mMenuDrawer !=null && (mMenuDrawer instanceof PbOnThemeChangedListener)) {
            ((PbOnThemeChangedListener)mMenuDrawer).onThemeChanged();
        }

        if (null != mSlidingAdapter)
        {
            mSlidingAdapter.notifyDataSetChanged();
        }
    }

    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
	public void onDetach()
	{
		super.onDetach();
		// Undoes the registration made in onAttach and drops the receiver.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.unregisterReceiver(mThemeChangeReceiver);
		mThemeChangeReceiver = null;
	}

    /**
     * mUIListener is set only in onHiddenChanged, onPause or onResume, so this pair relies on one
     * of those having run. unRegHandler passes null to regHandler rather than calling
     * unRegHandler.
     */
    public void regHandler()
    {
        this.mUIListener.regHandler(mBaseHandler);
    }

    public void unRegHandler()
    {
        this.mUIListener.regHandler(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            PbUIListener uiListener = PbUIManager.getInstance()
                    .getUIListener(PbUIManager.getInstance().getTopPageId());
            if (uiListener != null && mBaseHandler == uiListener.getHandler())
            {
                // 只有在mPagerId不是栈顶页面，且当前handler是栈顶页的handler时，才需要解绑当前pager的handler
                // 即，如果mPagerId就是栈顶页面，不应该unreghandler
                mUIListener = PbUIManager.getInstance().getUIListener(
                        mPagerId);
                if (mUIListener != null)
                    mUIListener.unRegHandler();
            }
            // The settings drawer is closed without animation so it is not left open when the page
            // comes back.
            if (mRootDrawerlayout != null && mMenuDrawer != null){
                if (mRootDrawerlayout.isDrawerOpen(mMenuDrawer)) {
                    mRootDrawerlayout.closeDrawer(mMenuDrawer,false);
                }
            }

        }
        else
        {
            // On show, this page becomes the top page and its handler is registered again, the
            // reverse of the hidden branch.
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(
                    mPagerId);
            if (mUIListener != null)
                mUIListener.regHandler(mBaseHandler);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pause always unregisters. onResume registers again only while the fragment is not
        // hidden, so a hidden page stays unbound until onHiddenChanged shows it.
        mUIListener = PbUIManager.getInstance()
                .getUIListener(mPagerId);
        if (mUIListener != null)
            mUIListener.unRegHandler();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isHidden())
        {
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance()
                    .getUIListener(mPagerId);
            if (mUIListener != null)
                mUIListener.regHandler(mBaseHandler);

        }
        // The settings drawer items re-read the theme on each resume, except in
        // PbWoDeHangQingFragment.
        if (!(this instanceof PbWoDeHangQingFragment) && settingMenuDrawer != null){
            settingMenuDrawer.refreshMenuItemUiTheme();
        }
    }

    protected PbUIListener mUIListener;
    protected PbThemeChangeReceiver mThemeChangeReceiver;
    
    /**
     * closeProgress first drops a dialog that is showing, so a fresh one is built. A dialog that
     * still exists but was cancelled by the user is no longer showing, so it is kept and reused.
     */
    protected void showProgress()
    {
        closeProgress();
        if (progressDialog == null)
        {
            progressDialog = new Dialog(mActivity,
                    R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    protected void closeProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Rows of the left group menu over the list passed in, which is slidingMenuItems from
     * initMenu. The row equal to mCurrentItem gets colour c_1_1 and all the others get c_1_6.
     */
    public class PbListViewSlindingMenuAdapter extends BaseAdapter {
        private Activity context;
        private ArrayList<String> items;
        private String currentName;

        public PbListViewSlindingMenuAdapter(Activity context,
                                             ArrayList<String> items) {
            super();
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (null == items)
            {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (null == items)
            {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();
                    view = View.inflate(context,
                            R.layout.pb_hq_slindingmenu_item, null);
                    holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                    holder.lineView = view.findViewById(R.id.line_item);
                    view.setTag(holder);
                }
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            currentName = (String) items.get(position);
            holder.nameView.setText(currentName);
            // A null or empty choice is reset on the outer field itself, so after this redraw the
            // ALLINDEX row is highlighted.
            if (mCurrentItem == null || mCurrentItem.isEmpty())
            {
                mCurrentItem = ALLINDEX;
            }
            if (currentName.equals(mCurrentItem)){
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }
            else {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
            holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }

        class ViewHolder
        {
            TextView nameView;
            View lineView;
        }
    }
    /**
     * Unlike filterFastPush, every call moves the timestamp, including calls that are filtered.
     * For example, with 500 and clicks at t, t+300 and t+600, the second and third clicks are both
     * filtered, since each span of 300 is measured from the previous click.
     */
    public boolean filterFastClick(long timeSpan)
    {
        long cur = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        PbLog.d("onclick", " on click item. time span:" + cur);
        return cur < timeSpan;
    }




    private long lastClickTime = 0;
    
    @Override
    public void onThemeChanged()
    {
    	if (settingMenuDrawer instanceof PbOnThemeChangedListener) {
            ((PbOnThemeChangedListener)settingMenuDrawer).onThemeChanged();
        }
    }



}
