/*
 * A plain holder for one section of rings: a title and a list of name pairs that starts empty.
 */
package com.galrero.pbmobile.utils;

import java.util.ArrayList;
import java.util.List;

/** The bundled rings: a section title and its rings (display name, asset file name). */
public class PackagePbSound {
    private String title = "";
    private List<Arr> arr = new ArrayList<Arr>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list; there is no setter, so callers fill it by adding to this list.
     */
    public List<Arr> getArr() {
        return arr;
    }

    public static class Arr {
        /**
         * Both names are fixed at construction.
         */
        private final String iphoneFileName;
        private final String iphoneFileEName;

        public Arr(String iphoneFileName, String iphoneFileEName) {
            this.iphoneFileName = iphoneFileName;
            this.iphoneFileEName = iphoneFileEName;
        }

        public String getIphoneFileName() {
            return iphoneFileName;
        }

        public String getIphoneFileEName() {
            return iphoneFileEName;
        }
    }
}
