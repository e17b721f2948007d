/*
 * Builds the whole guide in code during construction: a white vertical panel, with the image
 * taking all leftover height and two buttons below it. The panel replaces whatever the container
 * held, and the container is made visible. Each button first hides the container and then calls
 * its own listener. The container is kept only so those button handlers can hide it later.
 */
package com.galrero.pbmobile.startup.newfutures;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;

/**
 * First-install guide shown over the startup screen in the given container: the guide image with
 * the "register/login" and "look around" buttons, each handing over to its listener.
 */
public class NewFutresManager {
    private final ViewGroup mContainer;

    public NewFutresManager(Activity activity, ViewGroup container, View.OnClickListener loginListener,
                            View.OnClickListener surfListener) {
        mContainer = container;
        LinearLayout guide = new LinearLayout(activity);
        guide.setOrientation(LinearLayout.VERTICAL);
        guide.setGravity(Gravity.CENTER_HORIZONTAL);
        guide.setBackgroundColor(activity.getResources().getColor(android.R.color.white));

        ImageView image = new ImageView(activity);
        image.setImageResource(R.drawable.pb_startup_image);
        // A height of zero with weight 1 makes the image fill exactly the space the two buttons
        // leave.
        guide.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        guide.addView(makeButton(activity, R.string.IDS_INTRO_REG_LOG, loginListener));
        guide.addView(makeButton(activity, R.string.IDS_INTRO_SURF, surfListener));

        // Earlier content is dropped, so building a second manager on the same container still
        // shows only one guide.
        container.removeAllViews();
        container.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
    }

    private Button makeButton(Activity activity, int textId, final View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(textId);
        button.setOnClickListener(v -> {
            // The container is hidden before the listener runs, so a listener that needs the
            // container can make it visible again.
            mContainer.setVisibility(View.GONE);
            // A null listener is allowed; the button then only closes the guide.
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return button;
    }
}
