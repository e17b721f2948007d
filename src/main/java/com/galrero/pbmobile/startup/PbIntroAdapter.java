/*
 * Pager adapter that shows one intro page per image id. Pages before the last use a plain layout;
 * the last page uses a layout with a button row, filled from "drawableName|funcId" configs or,
 * without configs, with a default login and visitor pair. Each button reports its function id
 * through the listener field, read when it is clicked.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;

public class PbIntroAdapter extends PagerAdapter {
    public PbIntroAdapter(Context context, int[] keyIds) {
        this.context = context;
        if (keyIds != null) {
            this.imageIds = keyIds;
        }
    }

    public PbIntroAdapter(Context context, int[] keyIds, String[] buttonConfigs) {
        this(context,keyIds);
        this.buttonConfigs = buttonConfigs;
    }

    Context context;


    int[] imageIds;

    String[] buttonConfigs;

    @Override
    public int getCount() {
        return imageIds.length;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (position == imageIds.length - 1) {
            view = View.inflate(context,
                    R.layout.pb_startup_intro_page_last, null);

            // each config entry is "drawableName|funcId"
            if (buttonConfigs!=null && buttonConfigs.length!=0){
                for (String s:buttonConfigs){
                    try{
                        // "icon|3" splits into two parts; any other count logs an error and adds
                        // the default pair, once for each such entry.
                        String[] btns = s.split("\\|");
                        if (btns.length!=2){
                            PbLog.e("intro btns format are illegal!");
                            addDefaultButtons(view);
                        }else{
                            String icon_name = btns[0];
                            // A non-numeric id throws here; the catch below skips that entry.
                            final int funcID = Integer.parseInt(btns[1]);
                            // getIdentifier returns 0 when no drawable has that name, which
                            // selects the default background below.
                            int icon_resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + icon_name, null, null);



                            Button button = new Button(context);
                            // Zero width with weight 1 gives each config button an equal share of
                            // the row.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            );
                            layoutParams.weight = 1f;
                            layoutParams.setMargins(10, 10, 10, 10);
                            button.setLayoutParams(layoutParams);

                            button.setBackgroundResource(icon_resId>0?icon_resId: R.drawable.pb_startup_intro_btn_default);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null){
                                        listener.onClick(funcID);
                                    }
                                }
                            });

                            LinearLayout btnContainer = view.findViewById(R.id.ll_intro_btn_container);
                            btnContainer.addView(button);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }else{
                addDefaultButtons(view);
            }

        }else{
            view = View.inflate(context,
                    R.layout.pb_startup_intro_page, null);
        }

        ImageView imageView = view
                .findViewById(R.id.iv_intro);
        // Both layouts must contain iv_intro, since every page sets its image from imageIds at its
        // position.
        imageView.setImageResource(imageIds[position]);
        container.addView(view);
        return view;
    }

    /**
     * Login gets weight 3 and visitor weight 2, so they take 60% and 40% of the row, with login
     * placed first.
     */
    private void addDefaultButtons(View container) {
        Button btn_visitor = new Button(context);
        Button btn_login = new Button(context);

        btn_visitor.setText(R.string.IDS_INTRO_SURF);
        btn_login.setText(R.string.IDS_INTRO_REG_LOG);

        LinearLayout btnContainer = container.findViewById(R.id.ll_intro_btn_container);



        LinearLayout.LayoutParams layoutParams_login = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        LinearLayout.LayoutParams layoutParams_visitor = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams_login.weight=3;
        layoutParams_visitor.weight=2;
        btn_visitor.setLayoutParams(layoutParams_visitor);
        btn_login.setLayoutParams(layoutParams_login);

        btnContainer.addView(btn_login);
        btnContainer.addView(btn_visitor);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onClick(OnIntroBtnClickedListener.FUNC_LOGIN);
                }
            }
        });
        btn_visitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onClick(OnIntroBtnClickedListener.FUNC_VISITOR);
                }
            }
        });

    }



    public void setOnBtnClickedListener(OnIntroBtnClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Button handlers read this field at click time, so a listener set after pages are built still
     * receives clicks.
     */
    OnIntroBtnClickedListener listener;

    public interface OnIntroBtnClickedListener{
        int FUNC_LOGIN = 1;
        int FUNC_VISITOR = 2;
        void onClick(int funcID);

    }






}
