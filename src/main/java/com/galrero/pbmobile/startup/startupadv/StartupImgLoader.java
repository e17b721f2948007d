/*
 * Does all its work in the constructor, setting the image view once and keeping no reference to
 * it.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.galrero.pbmobile.R;

/** Shows the startup image; inside a host app (modular) the host's own screen stays visible. */
public class StartupImgLoader {
    public StartupImgLoader(Activity activity, ImageView imageView, boolean modular) {
        // A null view is ignored and nothing else is touched.
        if (imageView == null) {
            return;
        }
        // In modular mode the view is removed from layout (GONE) rather than shown.
        if (modular) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setImageResource(R.drawable.pb_startup_image);
        imageView.setVisibility(View.VISIBLE);
    }
}
