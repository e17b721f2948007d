package com.galrero.pbmobile.customui;

import android.os.Environment;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.indexgraph.IndexInterface;
import com.galrero.uimanager.data.PbKLineRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Debug export: writes every indicator's values for the given K-lines, one file per indicator,
 * to <external storage>/PbMobile/IndexLog/<contract>_<indicator>.txt (one line per bar: date,
 * time, close, then the series values).
 */
public class IndexDataOutput {

    public static void dumpAll(String contractName, ArrayList<PbKLineRecord> kLines, Map<String, IndexInterface> indexes) {
        if (kLines == null || indexes == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "PbMobile/IndexLog");
        if (!dir.exists() && !dir.mkdirs()) {
            PbLog.e("IndexDataOutput", "cannot create " + dir);
            return;
        }
        for (Map.Entry<String, IndexInterface> entry : indexes.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            double[][] data = entry.getValue().getIndexData(0, kLines.size(), kLines, kLines.size());
            File file = new File(dir, contractName + "_" + entry.getKey() + ".txt");
            try (FileWriter writer = new FileWriter(file)) {
                for (int i = 0; i < kLines.size(); i++) {
                    PbKLineRecord k = kLines.get(i);
                    StringBuilder sb = new StringBuilder();
                    sb.append(k.date).append(',').append(k.time).append(',').append(k.close);
                    for (double[] series : data) {
                        sb.append(',').append(i < series.length ? series[i] : Double.NaN);
                    }
                    writer.write(sb.append('\n').toString());
                }
            } catch (IOException e) {
                PbLog.e("IndexDataOutput", e.toString());
            }
        }
    }
}
