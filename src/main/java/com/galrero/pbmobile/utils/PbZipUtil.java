/*
 * Writes one zip archive from a file or directory tree. Directories are walked recursively, so
 * every file becomes an entry whose name keeps its path relative to the source's parent. Returns
 * false when the source is missing, the destination folder cannot be made or a read or write
 * fails.
 */
package com.galrero.pbmobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a file or directory into destDir/zipName. */
public class PbZipUtil {
    public static boolean zip(String srcPath, String destDir, String zipName) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File dir = new File(destDir);
        // An existing destDir is reused, and mkdirs also creates missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(new File(dir, zipName)));
            // The top-level name is the source's own name, so zipping /a/logs yields entries such
            // as logs/x.txt.
            addEntry(out, src, src.getName());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing writes the archive's end records; the stream is closed after both success
            // and failure.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Empty or unlistable directories still get an entry, with a trailing slash marking it
            // as a folder.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                // Entry names are joined with "/" whatever the platform separator is, as zip
                // entries require.
                addEntry(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // The input is closed even if a write fails; closeEntry is then skipped and the
            // exception reaches zip.
            in.close();
        }
        out.closeEntry();
    }
}
