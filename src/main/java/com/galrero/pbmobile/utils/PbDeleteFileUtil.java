/*
 * Removes a path recursively, deleting children before the entry itself, because a directory can
 * only be deleted once it is empty.
 */
package com.galrero.pbmobile.utils;

import java.io.File;

/** Deletes a file, or a directory with everything in it. */
public class PbDeleteFileUtil {
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result reports only this entry's delete, so a child that failed to go makes its
        // parent directory's delete return false.
        return file.delete();
    }
}
