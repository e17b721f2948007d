/*
 * Turns a push link's query into a notice bean, and packs a bean into intent extras for the main
 * screen. Both methods accept null: parsing returns an empty bean, and packing sets only the
 * notice flag.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;

/** Cloud notices opened from a push link (scheme ...push://?msgType=&status=&title=&content=). */
public class PbYTZNotificationManager {
    public static final String EXTRA_FROM_NOTICE = "fromYunNotice";

    public static PbNotificationBean getNofiBeanFromUrl(Uri uri) {
        PbNotificationBean bean = new PbNotificationBean();
        // Opaque uris have no hierarchical query, and getQueryParameter throws on them, so they
        // give an empty bean.
        if (uri == null || uri.isOpaque()) {
            return bean;
        }
        bean.msgTypeInt = PbSTD.StringToInt(uri.getQueryParameter("msgType"));
        bean.msgStatus = uri.getQueryParameter("status");
        bean.msgTitle = uri.getQueryParameter("title");
        bean.msgContent = uri.getQueryParameter("content");
        return bean;
    }

    /** Intent for the main screen: it shows the notice (page 808000) once it is up. */
    public static Intent getIntent(Context context, PbNotificationBean bean) {
        Intent intent = new Intent();
        // The flag is set even for a null bean, so the receiver still knows it came from a notice.
        intent.putExtra(EXTRA_FROM_NOTICE, true);
        if (bean != null) {
            intent.putExtra("msgType", bean.msgTypeInt);
            // The extra keys differ from the link's parameters: status is carried as msgStatus.
            intent.putExtra("msgStatus", bean.msgStatus);
            intent.putExtra("msgTitle", bean.msgTitle);
            intent.putExtra("msgContent", bean.msgContent);
        }
        return intent;
    }
}
