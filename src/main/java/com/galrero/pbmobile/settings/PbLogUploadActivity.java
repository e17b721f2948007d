/*
 * Lists each day's crash log folder as a plain text row, and uploads that day's logs when its row
 * is tapped. loadLogs fills the logs field and the adapter's names in one loop, so a row position
 * points at the same day in both. After an upload reports success, the list is read again from
 * disk.
 */
package com.galrero.pbmobile.settings;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbCrashHandler;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Page 905012: the days with crash logs (folders <envir>/PbMobile/CrashLog/<yyyyMMdd>), newest
 * first; a tap uploads that day's logs, and the list is read again after a successful upload
 * (which deletes them).
 */
public class PbLogUploadActivity extends PbBaseActivity {
    /**
     * Runs parallel to the adapter rows: entry i is the bean of the folder shown at row i.
     * loadLogs replaces the whole list on every call.
     */
    private final ArrayList<PbCrashLogBean> logs = new ArrayList<>();
    private ListView list;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "日志上传");
        list = findViewById(R.id.pb_settings_list);
        // The position indexes logs directly, which holds because logs and the row names are built
        // in the same loop. A failed upload leaves the list unchanged.
        list.setOnItemClickListener((parent, view, position, id) ->
                PbCrashHandler.getInstance().uploadRequest(logs.get(position), PbGlobalData.getInstance().getPhoneNum(),
                        new PbCrashHandler.OnCrashLogUploadCallback() {
                            @Override
                            public void onSuccess() {
                                // Reading the folder again drops the day that the upload removed.
                                loadLogs();
                            }

                            @Override
                            public void onFailure() {
                            }
                        }));
        loadLogs();
    }

    private void loadLogs() {
        logs.clear();
        ArrayList<String> names = new ArrayList<>();
        // Only subfolders count. listFiles returns null when the folder is missing or can't be
        // read, and that leaves an empty list.
        File[] days = new File(PbGlobalData.getInstance().getEnvironmentFilesPath() + PbCrashHandler.CRASH_LOG_ENVIR_SPELL).listFiles(File::isDirectory);
        if (days != null) {
            // Names are compared as strings in reverse order. For digit names of equal length,
            // that is also reverse numeric order, so the newest day comes first.
            Arrays.sort(days, (a, b) -> b.getName().compareTo(a.getName()));
            for (File day : days) {
                // The folder name, read as a number, becomes the bean id, and the full path is
                // kept for the upload.
                logs.add(new PbCrashLogBean(PbSTD.StringToLong(day.getName()), day.getAbsolutePath()));
                names.add(day.getName());
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
