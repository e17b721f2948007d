/*
 * Converts between clock times and trade-minute points of a contract's sessions, tests whether a
 * time falls in a session, and runs calendar checks on yyyymmdd ints to group chart bars.
 * PointToTime and TimeToPoint both walk the sessions in order and add up their lengths.
 * TimeToPoint measures times from the first session's start, so night sessions that cross midnight
 * keep their place. The calendar helpers build a cleared local Calendar from the int date, and
 * season and year parse the text form first.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;

/**
 * Date and trading-session arithmetic for the charts. Dates are yyyymmdd ints. A contract trades in
 * TradeFields sessions Start[i]..End[i] (hhmm; a session whose end is before its start runs past midnight).
 * A "point" is the 1-based trade minute of the day: point n ends at PointToTime(n).
 */
public class PbKDateTools {

    private static int minutes(int hhmm) {
        // Minutes since midnight of an hhmm value; 930 gives 9 * 60 + 30 = 570.
        return hhmm / 100 * 60 + hhmm % 100;
    }

    private static int sessionCount(PbStockRecord rec) {
        // Never counts more sessions than both arrays hold, so Start[i] and End[i] stay in bounds
        // even when TradeFields is larger.
        return Math.min(rec.TradeFields, Math.min(rec.Start.length, rec.End.length));
    }

    private static int sessionLength(PbStockRecord rec, int i) {
        int len = minutes(rec.End[i]) - minutes(rec.Start[i]);
        // A session across midnight, such as 2100 to 0230, gives 150 - 1260 = -1110, plus 1440 =
        // 330 minutes.
        return len < 0 ? len + 24 * 60 : len;
    }

    /** hhmm at which trade minute point (1-based) ends; past the last session, the last session's end. */
    public static int PointToTime(int point, PbStockRecord rec) {
        int count = sessionCount(rec);
        if (count <= 0) {
            return 0;
        }
        // A negative point counts as 0 and maps to the first session's start.
        int rest = Math.max(point, 0);
        for (int i = 0; i < count; i++) {
            int len = sessionLength(rec, i);
            // rest == len still belongs to this session, so a session's last point maps to its end
            // rather than to the next start. With sessions 0930-1130 and 1300-1500, point 120
            // gives 1130 and point 121 gives 1301.
            if (rest <= len) {
                // The modulo wraps past midnight, so 2100 plus 200 minutes gives 20, that is
                // 00:20.
                int m = (minutes(rec.Start[i]) + rest) % (24 * 60);
                return m / 60 * 100 + m % 60;
            }
            rest -= len;
        }
        // Points beyond the day's total clamp to the last session's end.
        return rec.End[count - 1];
    }

    /** Trade minute (1-based, rounded up by the seconds) of the time hhmmss; between sessions, the minutes traded so far. */
    public static int TimeToPoint(int hhmmss, PbStockRecord rec) {
        int count = sessionCount(rec);
        if (count <= 0) {
            return 0;
        }
        int day = 24 * 60 * 60;
        int open = minutes(rec.Start[0]) * 60;
        // seconds since the first session opened, so sessions past midnight keep their order
        int t = ((minutes(hhmmss / 100) * 60 + hhmmss % 100 - open) % day + day) % day;
        int passed = 0;
        for (int i = 0; i < count; i++) {
            int len = sessionLength(rec, i);
            // s is this session's start in the same shifted seconds. A time before it lies in the
            // gap after the previous session and returns the minutes already traded.
            int s = ((minutes(rec.Start[i]) * 60 - open) % day + day) % day;
            if (t < s) {
                return passed;
            }
            // The extra 59 seconds keep the whole closing minute inside the session. With sessions
            // 0930-1130 and 1300-1500: 93015 gives t = 15 and point (15 + 59) / 60 = 1. 113045
            // gives t = 7245 and point 121, clamped to 120. 120000 falls in the gap and returns
            // 120.
            if (t <= s + len * 60 + 59) {
                int point = (t - s + 59) / 60;
                // Math.max(1, ...) makes the exact opening second count as point 1 rather than 0.
                return passed + Math.max(1, Math.min(point, len));
            }
            passed += len;
        }
        // Any time after the last session returns the whole day's total.
        return passed;
    }

    /** Whether hhmm falls inside one of the contract's sessions (ends included). */
    public static boolean IsInTradeTime(int hhmm, PbStockRecord rec) {
        int count = sessionCount(rec);
        for (int i = 0; i < count; i++) {
            int start = rec.Start[i];
            int end = rec.End[i];
            // A session whose start is after its end wraps past midnight, so 2100-0230 accepts
            // 2300 and 0100 but not 1500.
            if (start <= end) {
                if (hhmm >= start && hhmm <= end) {
                    return true;
                }
            } else if (hhmm >= start || hhmm <= end) {
                return true;
            }
        }
        return false;
    }

    /** Whether two minute bars belong to the same trade day. */
    public static boolean same_trade_day(PbKLineRecord a, PbKLineRecord b, PbStockRecord rec) {
        // Only the bars' dates are compared; neither the session layout of rec nor the bar times
        // are read.
        return a.date == b.date;
    }

    private static Calendar toCalendar(int date) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so the Calendar holds local midnight of the date.
        // Calendar months are 0-based, hence the -1.
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return c;
    }

    private static long dayNumber(int date) {
        Calendar c = toCalendar(date);
        // Adding the zone and DST offsets turns local midnight into a whole day count, so two
        // dates around a daylight-saving change still differ by whole days.
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    /** Whether both dates lie in the same Monday-to-Sunday week. */
    public static boolean same_week(int date1, int date2) {
        // Day 0 + 3 = 3 falls in week 0, while day 4, a Monday, + 3 = 7 starts week 1. floorDiv
        // keeps this right for days before day 0.
        long d1 = dayNumber(date1);
        long d2 = dayNumber(date2);
        // day 0 (1970-01-01) was a Thursday: shift so weeks start on Monday
        return Math.floorDiv(d1 + 3, 7) == Math.floorDiv(d2 + 3, 7);
    }

    public static boolean same_month(int date1, int date2) {
        // Integer division drops the day, so only yyyymm has to match.
        return date1 / 100 == date2 / 100;
    }

    /** Day of week: 0 Sunday, 1 Monday ... 5 Friday, 6 Saturday. */
    public static int lon_weekday(int date) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0..6.
        return toCalendar(date).get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getMM(int date) {
        return date / 100 % 100;
    }

    public static int getDD(int date) {
        return date % 100;
    }

    /** The last day number (28..31) of the date's month. */
    public static int lastday_of_month(int date) {
        return toCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Quarter 1..4 of a "yyyymmdd" text, -1 when it is not such a date. */
    public static int season(String date) {
        // An invalid text makes parseDate return -1; -1 / 100 % 100 is 0, so the range test yields
        // -1.
        int month = parseDate(date) / 100 % 100;
        return month >= 1 && month <= 12 ? (month - 1) / 3 + 1 : -1;
    }

    /** Year of a "yyyymmdd" text, -1 when it is not such a date. */
    public static int year(String date) {
        int value = parseDate(date);
        return value > 0 ? value / 10000 : -1;
    }

    private static int parseDate(String date) {
        // Length is checked after trimming, so surrounding blanks are accepted.
        if (date == null || date.trim().length() != 8) {
            return -1;
        }
        try {
            return Integer.parseInt(date.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
