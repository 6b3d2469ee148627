/*
 * Builds Polish display strings for view counts and for how long ago a millisecond timestamp was,
 * picking the plural form from the number's last digits. Elapsed seconds step through minutes,
 * hours and days, and from five days on fall back to a day.month, hour:minute date.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import java.text.SimpleDateFormat;

public class TextFormatter {
    public static String pluralizeViews(int n) {
        if (n == 1) {
            return "1 wyświetlenie";
        }

        // Endings 10–20 take the genitive plural: 112 gives 12, so "112 wyświetleń"; 22 gives last
        // digit 2, so "22 wyświetlenia".
        int lastTwoDigits = n % 100;

        if (lastTwoDigits >= 10 && lastTwoDigits <= 20) {
            return Integer.toString(n) + " wyświetleń";
        }

        int lastDigit = n % 10;

        if (lastDigit >= 2 && lastDigit <= 4) {
            return Integer.toString(n) + " wyświetlenia";
        }

        return Integer.toString(n) + " wyświetleń";
    }

    public static String formatRelativeTime(long previousTimestamp) {

        // A future timestamp gives a negative value and so "przed chwilą".
        long dt = (System.currentTimeMillis() - previousTimestamp) / 1000;

        if (dt < 2*60) {
            return "przed chwilą";
        }

        if (dt < 60*60) {
            long minutes = dt / 60;
            if (minutes == 1) {
                return "minutę\u00a0temu";
            }

            // Here minutes is 2 to 59, so 12 gives "minut", 23 "minuty", 25 "minut".
            if (minutes % 100 >= 10 && minutes % 100 <= 20) {
                return Long.toString(minutes) + " minut temu";
            }

            if (minutes % 10 >= 2 && minutes % 10 <= 4) {
                return Long.toString(minutes) + " minuty temu";
            }

            return Long.toString(minutes) + " minut temu";
        }

        if (dt < 1*24*60*60) {
            long hours = dt / (60*60);
            if (hours == 1) {
                return "1 godzinę temu";
            }

            // Hours 2–4 and 22–23 use "godziny", 5–21 "godzin"; 22 fails the <=21 check and
            // reaches the final return.
            if (hours >= 2 && hours <= 4) {
                return Long.toString(hours) + " godziny temu";
            }

            if (hours <= 21) {
                return Long.toString(hours) + " godzin temu";
            }

            return Long.toString(hours) + " godziny temu";
        }

        if (dt < 5*24*60*60) {
            long days = dt / (24*60*60);
            if (days == 1) {
                return "1 dzień temu";
            }

            // days here is 2 to 4.
            return Long.toString(days) + " dni temu";
        }

        // Uses the device's default time zone and locale.
        SimpleDateFormat dateFormatParser = new SimpleDateFormat("dd.MM, HH:mm");
        return dateFormatParser.format(previousTimestamp);
    }

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    /**
     * Same thresholds as formatRelativeTime but bare unit suffixes: 5400 seconds ago gives "1h".
     */
    public static String formatShortTime(long previousTimestamp) {
        long dt = (System.currentTimeMillis() - previousTimestamp) / 1000;

        if (dt < 2*60) {
            return "przed chwilą";
        }

        if (dt < 60*60) {
            long minutes = dt / 60;
            return minutes + "m";
        }

        if (dt < 1*24*60*60) {
            long hours = dt / (60*60);
            return hours + "h";
        }

        if (dt < 5*24*60*60) {
            long days = dt / (24*60*60);
            return days + "d";
        }

        SimpleDateFormat dateFormatParser = new SimpleDateFormat("dd.MM, HH:mm");
        return dateFormatParser.format(previousTimestamp);
    }
}
