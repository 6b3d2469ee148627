/*
 * Turns a millisecond timestamp into Polish text: the day without a leading zero, then the month
 * name in the genitive, then the year. formatDateTime also adds ", HH:mm" after the year. The two
 * public methods differ only in the year pattern they pass to formatDateWithPatterns. New
 * SimpleDateFormat objects are made on each call, using the default locale and time zone.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PolishDateFormatter {

    public static String formatDate(long date) {
        return formatDateWithPatterns(
                date,
                new SimpleDateFormat("dd"),
                new SimpleDateFormat("MM"),
                new SimpleDateFormat("yyyy")
        );
    }

    private static String formatDateWithPatterns(long date, SimpleDateFormat dayFormat,
                                                 SimpleDateFormat monthFormat, SimpleDateFormat yearFormat) {
        String day = dayFormat.format(new Date(date));
        String month = monthFormat.format(new Date(date));
        // The year pattern may carry more than the year; from formatDateTime it also adds the
        // time.
        String year = yearFormat.format(date);
        // Drops one leading zero: "07" becomes "7", while "10" is unchanged.
        if (day.startsWith("0")) {
            day = day.substring(1);
        }
        // Each name carries its own spaces, so day + month + year reads "7 marca " followed by the
        // year with no extra joining.
        switch (month) {
            case "01": month = " stycznia "; break;
            case "02": month = " lutego "; break;
            case "03": month = " marca "; break;
            case "04": month = " kwietnia "; break;
            case "05": month = " maja "; break;
            case "06": month = " czerwca "; break;
            case "07": month = " lipca "; break;
            case "08": month = " sierpnia "; break;
            case "09": month = " września "; break;
            case "10": month = " października "; break;
            case "11": month = " listopada "; break;
            case "12": month = " grudnia "; break;
        }
        return day + month + year;
    }

    public static String formatDateTime(long date) {
        return formatDateWithPatterns(
                date,
                new SimpleDateFormat("dd"),
                new SimpleDateFormat("MM"),
                new SimpleDateFormat("yyyy, HH:mm")
        );
    }
}
