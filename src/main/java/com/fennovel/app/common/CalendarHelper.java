/*
 * Date helpers built on Calendar and SimpleDateFormat: current year, month and day, days in a
 * month, day of week, reformatting a date string, a weekday of the previous week, and English
 * month names. Every method writes its working Calendar, SimpleDateFormat and Date into the same
 * static fields instead of locals, so each call overwrites what the previous call left there. All
 * methods are static and work without getInstance.
 */
package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {
    public static String DATEFORMATER = "yyyy-MM-dd";

    public static String MONTHFORMATER = "yyyy-MM";

    public static String CURRENTDATEFORMATER = "yyyy年MM月dd日 HH:mm:ss";
    private static CalendarHelper calendarHelper;
    private static SimpleDateFormat dateFormat;
    private static Calendar calendar;
    private static Date date;
    public static final String CURRENTTIMEFORMAT = "yyyy-MM-dd";

    private CalendarHelper() {

    }

    public static CalendarHelper getInstance() {
        if (calendarHelper == null)
            synchronized (CalendarHelper.class) {
                if (calendarHelper == null) {
                    calendarHelper = new CalendarHelper();
                }
            }
        return calendarHelper;
    }

    public static int getCurrentYear() {
        calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the usual 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 获取某年某月有多少天
    public static int getDaysofMonth(int year, int month) {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(MONTHFORMATER);
        try {
            // Builds text such as "2" for the month; SimpleDateFormat parses numeric fields
            // leniently by default, so month 13 would roll into January of the next year. For
            // month 2 of a leap year, getActualMaximum returns 29.
            date = dateFormat.parse(year + "-" + month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 获取某年某月某日是星期几（0为周日）
    public static int getDayofWeek(int year, int month, int day) {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(DATEFORMATER);
        try {
            date = dateFormat.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
        }
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0 to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static String getCurrentDate() {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(CURRENTDATEFORMATER);
        date = calendar.getTime();
        return dateFormat.format(date);
    }

    public static String getCurrentDate(String DateFormat) {
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(DateFormat);
        date = calendar.getTime();
        return dateFormat.format(date);
    }


    /**
     * 获取时间源时间
     */
    public static String getDateString(String str_time) {
        String format = "yyyy-M-d";
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat(format);
        try {
            // With the single-letter pattern "yyyy-M-d", parsing accepts leading zeros and
            // formatting drops them, so a month "03" and day "07" come out as "3" and "7".
            date = dateFormat.parse(str_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(date);
    }

    /**
     * 获取指定的时间
     *
     * @param day (0:周日 , 1: 周一 , 2: 周二 3:周三 4:周四 5: 周五 6: 周六 ....)
     */
    public static String getLastweekDay(int day) {
        // 7 * 24 * 3600 * 1000 = 604800000, one week in milliseconds; it is computed in int but
        // stays below the int limit.
        long sss = 7 * 24 * 3600 * 1000;

        if (day > 6 || day < 0)
            throw new IllegalArgumentException("参数必须是0~6之间");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        long currentTimeMillis = System.currentTimeMillis();
        long lastweekTimeMillis = 0l;
        if (day == 0) {
            // Steps back dayOfWeek whole days to reach the current week's Sunday, which is today
            // when today is Sunday.
            lastweekTimeMillis = currentTimeMillis - (dayOfWeek) * 24 * 3600 * 1000;
        } else {
            // First steps back to Sunday, then back another (7 - day) days. From a Wednesday
            // (dayOfWeek 3) with day 1, that is 3 + 6 = 9 days back, the Monday of the previous
            // week.
            lastweekTimeMillis = currentTimeMillis - (dayOfWeek) * 24 * 3600 * 1000 - (sss - day * 24 * 3600 * 1000);
        }

        date = new Date(lastweekTimeMillis);
        return dateFormat.format(date);
    }


    public static String matchingEng(boolean isFullName, String str) {
        if (isFullName)
            switch (str) {
                case "1":
                    return "January";
                case "2":
                    return "February";
                case "3":
                    return "March";
                case "4":
                    return "April";
                case "5":
                    return "May";
                case "6":
                    return "June";
                case "7":
                    return "July";
                case "8":
                    return "August";
                case "9":
                    return "September";
                case "10":
                    return "October";
                case "11":
                    return "November";
                case "12":
                    return "December";
            }
        else
            switch (str) {
                case "1":
                    return "Jan";
                case "2":
                    return "Feb";
                case "3":
                    return "Mar";
                case "4":
                    return "Apr";
                case "5":
                    return "May";
                case "6":
                    return "Jun";
                case "7":
                    return "Jul";
                case "8":
                    return "Aug";
                case "9":
                    return "Sep";
                case "10":
                    return "Oct";
                case "11":
                    return "Nov";
                case "12":
                    return "Dec";
            }
        return null;

    }

}
