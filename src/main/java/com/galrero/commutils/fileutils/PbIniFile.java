package com.galrero.commutils.fileutils;

import android.content.Context;

import java.util.HashMap;

/**
 * Reader of the app's ini config files ("[section]" headers, "key=value" lines, ';' or '#' comments).
 * The path is the one getPbresConfPathWithFileName gives: relative to the app's files dir, or absolute.
 */
public class PbIniFile {
    private final HashMap<String, HashMap<String, String>> mSections = new HashMap<String, HashMap<String, String>>();

    public void setFilePathAndName(Context context, String path) {
        mSections.clear();
        String content = new PbFileService(context).readFileWithPath(path);
        if (content == null) {
            return;
        }
        if (content.startsWith("\uFEFF")) {
            content = content.substring(1);
        }
        HashMap<String, String> section = null;
        for (String line : content.split("\r?\n")) {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith(";") || s.startsWith("#")) {
                continue;
            }
            if (s.startsWith("[") && s.endsWith("]")) {
                String name = s.substring(1, s.length() - 1).trim();
                section = mSections.get(name);
                if (section == null) {
                    section = new HashMap<String, String>();
                    mSections.put(name, section);
                }
                continue;
            }
            int eq = s.indexOf('=');
            if (section != null && eq > 0) {
                section.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
            }
        }
    }

    public String ReadString(String section, String key, String def) {
        HashMap<String, String> values = mSections.get(section);
        if (values == null || !values.containsKey(key)) {
            return def;
        }
        return values.get(key);
    }

    public int ReadInt(String section, String key, int def) {
        String value = ReadString(section, key, null);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
