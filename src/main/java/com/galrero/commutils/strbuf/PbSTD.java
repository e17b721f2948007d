package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * String and number helpers. The String-to-number conversions never throw: bad or empty input gives 0.
 * Dates are yyyymmdd ints, times hhmm (or hhmmss where stated) ints.
 */
public class PbSTD {

    private static String clean(String s) {
        return s == null ? "" : s.trim();
    }

    public static int StringToInt(String s) {
        String v = clean(s);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long StringToLong(String s) {
        String v = clean(s);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static float StringToValue(String s) {
        try {
            float f = Float.parseFloat(clean(s));
            return Float.isNaN(f) || Float.isInfinite(f) ? 0 : f;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double StringToDouble(String s) {
        try {
            double d = Double.parseDouble(clean(s));
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /** Field number index (1-based) of src split by sep; "" when there are fewer fields. */
    public static String GetValue(String src, int index, char sep) {
        if (src == null || index < 1) {
            return "";
        }
        int start = 0;
        for (int i = 1; i < index; i++) {
            int pos = src.indexOf(sep, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = src.indexOf(sep, start);
        return end < 0 ? src.substring(start) : src.substring(start, end);
    }

    /** Index of value in items, -1 when absent. */
    public static int IsHave(String[] items, String value) {
        if (items == null || value == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            if (value.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public static void memcpy(int[] dst, int[] src, int count) {
        System.arraycopy(src, 0, dst, 0, count);
    }

    /** hhmm (e.g. 930) as "09:30". */
    public static String getTimeSringhhmm(int hhmm) {
        return String.format("%02d:%02d", hhmm / 100, hhmm % 100);
    }

    /** The seconds of hhmmss as ":ss". */
    public static String getTimeSringss(int hhmmss) {
        return String.format(":%02d", hhmmss % 100);
    }

    /** yyyymmdd as its eight digits ("20261211"); the callers cut month and day from its end. */
    public static String getDateSringyyyymmdd(int date) {
        return String.format("%04d%02d%02d", date / 10000, date / 100 % 100, date % 100);
    }

    private static int toMinutes(int hhmm) {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /** Minutes from start to end (hhmm); a session passing midnight counts across it. */
    public static int getMinutes(int start, int end) {
        int minutes = toMinutes(end) - toMinutes(start);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return minutes;
    }

    /** hhmm plus the given minutes, wrapping at midnight. */
    public static int getTimeWithAdd(int hhmm, int addMinutes) {
        int minutes = ((toMinutes(hhmm) + addMinutes) % (24 * 60) + 24 * 60) % (24 * 60);
        return minutes / 60 * 100 + minutes % 60;
    }

    /** Text of bytes[offset, offset+len) up to the first NUL, as UTF-8. */
    public static String getStringFromBytes(byte[] bytes, int offset, int len) {
        if (bytes == null) {
            return "";
        }
        int end = Math.min(bytes.length, offset + len);
        int i = offset;
        while (i < end && bytes[i] != 0) {
            i++;
        }
        return new String(bytes, offset, i - offset, Charset.forName("UTF-8"));
    }

    /** A number text without trailing zeros and dot ("12.500" gives "12.5", "3.00" gives "3"). */
    public static String subZeroAndDot(String s) {
        if (s == null) {
            return null;
        }
        String v = s.trim();
        if (v.indexOf('.') < 0) {
            return v;
        }
        try {
            return new BigDecimal(v).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return v.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
    }
}
