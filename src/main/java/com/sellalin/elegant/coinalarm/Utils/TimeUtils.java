/*
 * Formats and compares date-times using java.util Calendar/SimpleDateFormat and Joda-Time. Strings
 * are formatted in the device's default time zone. The difference methods subtract the second
 * argument from the first, so the result is positive when the first argument is later;
 * getTimeDiffDays is the exception, with the opposite sign. convertUtcToLocal and
 * getTimeZoneOffset translate between UTC and device-local time.
 */
package com.sellalin.elegant.coinalarm.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public class TimeUtils {

    private static final String TAG = "TimeUtils";

    public static Date getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    public static String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return format.format(calendar.getTime());
    }

    public static String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(calendar.getTime());
    }

    public static String getTimeFromDate(final Date d) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(d);
    }

    public static long getTimeDiffMinutes(final DateTime dt1, final DateTime dt2) {
        long msDiff = dt1.getMillis() - dt2.getMillis();
        // Math.ceil rounds toward positive infinity. So 90 s becomes 1.5 and then 2, while -90 s
        // becomes -1.5 and then -1.
        return (long) Math.ceil((double) msDiff / (60 * 1000));
    }

    public static long getTimeDiffMinutes(final Date d1, final Date d2) {
        long diff = d1.getTime() - d2.getTime();
        return (long) Math.ceil((double) diff / (60 * 1000));
    }

    public static long getTimeDiffHours(final DateTime dt1, final DateTime dt2) {
        long msDiff = dt1.getMillis() - dt2.getMillis();
        // Integer division truncates toward zero. For example, 5,400,000 ms (1.5 h) gives 1.
        return msDiff / (60 * 60 * 1000);
    }

    public static int getTimeDiffDays(final DateTime dt1, final DateTime dt2) {
        // Days.daysBetween counts from dt1 to dt2, so the result is dt2 minus dt1, the reverse of
        // the other methods. It compares calendar dates only, so dt1 Monday 23:00 and dt2 Tuesday
        // 01:00 give 1.
        return Days.daysBetween(dt1.toLocalDate(), dt2.toLocalDate()).getDays();
    }

    public static long getTimeDiffMillis(final DateTime dt1, final DateTime dt2) {
        return dt1.getMillis() - dt2.getMillis();
    }

    public static String getDateString(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based (0 is January). The hour and minute keep the current
        // time, so the output carries today's clock time.
        calendar.set(year, month, date);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return format.format(calendar.getTime());
    }

    public static String convertDateTime(DateTime dt) {
        return dt.toString("dd.MM.yyyy HH:mm");
    }

    public static DateTime getCurrentDateTimeUTC() {
        DateTime currentDateTimeUTC = DateTime.now(DateTimeZone.UTC);
        return new DateTime(currentDateTimeUTC);
    }

    public static long getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance();
        DateTime dt1 = new DateTime(calendar);
        // the device's wall-clock time read as if it were UTC
        DateTime dt2 = new DateTime(dt1.toString("yyyy-MM-dd") + "T" + dt1.toString("HH:mm:ss"), DateTimeZone.UTC);
        DateTime dt3 = new DateTime(DateTimeZone.UTC);
        // The wall-clock-as-UTC minus real UTC equals the zone offset including DST. Math.abs
        // drops the sign, so UTC+5 and UTC-5 both give 18,000,000.
        return Math.abs(getTimeDiffMillis(dt2, dt3));
    }

    /**
     * Takes "HH:mm" as a UTC time on today's UTC date. For example, "14:30" in a UTC+3 zone
     * returns "17:30".
     */
    public static String convertUtcToLocal(final String timeString) {
        try {
            // Input without a colon, such as "1430", throws ArrayIndexOutOfBoundsException here.
            // That exception is caught below and the input is returned unchanged.
            String[] timeDot = timeString.split(":");
            int hours = Integer.parseInt(timeDot[0]);
            int minutes = Integer.parseInt(timeDot[1]);

            Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcCalendar.set(Calendar.HOUR_OF_DAY, hours);
            utcCalendar.set(Calendar.MINUTE, minutes);
            utcCalendar.set(Calendar.SECOND, 0);
            utcCalendar.set(Calendar.MILLISECOND, 0);
            Date utcDate = utcCalendar.getTime();

            Calendar localCalendar = Calendar.getInstance();
            localCalendar.setTime(utcDate);

            SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm");
            localTimeFormat.setTimeZone(TimeZone.getDefault()); // Set to the device's time zone

            return localTimeFormat.format(localCalendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            // Handle parsing or formatting errors
            return timeString; // Return the original string
        }
    }

}
