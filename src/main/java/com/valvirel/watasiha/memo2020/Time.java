/*
 * Converts between epoch milliseconds, Calendar fields, int arrays and display strings, all in the
 * default time zone and locale that Calendar.getInstance() uses. Two array layouts coexist.
 * getDate and the first- and last-date helpers give {year, month 0..11, day}. getCurrentTime and
 * toArray give six entries {year, month 1..12, day, hour, minute, second}, which is the layout
 * toLong expects. The week helpers step by whole 24-hour spans, and the formatters combine the
 * system date and time formats with the day_of_week string array.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class Time {
  /**
   * Computed in int as 86,400,000, which fits before it is widened to long.
   */
  public static final long MILLISECONDS_24HOURS = 1000 * 60 * 60 * 24;

  /**
   * Same six-entry layout with a 1-based month as toArray.
   */
  public static int[] getCurrentTime() {
    int[] curTime = new int[6];
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());
    curTime[0] = cal.get(Calendar.YEAR);
    curTime[1] = cal.get(Calendar.MONTH) + 1;
    curTime[2] = cal.get(Calendar.DATE);
    curTime[3] = cal.get(Calendar.HOUR_OF_DAY);
    curTime[4] = cal.get(Calendar.MINUTE);
    curTime[5] = cal.get(Calendar.SECOND);
    return curTime;
  }

  public static long getTheBeginningOfCurrentMonth() {
    // today[1] is 0-based; getTheBeginningOfDay adds 1 and toLong subtracts it again, so the
    // result is midnight of the 1st of this month.
    int[] today = getCurrentYMD();
    return Time.getTheBeginningOfDay(today[0], today[1], 1);
  }

  public static int[] getCurrentYMD() {
    return getDate(System.currentTimeMillis());
  }

  /**
   * The month is 0..11 here, unlike toArray, so the result can be compared with Calendar.JANUARY
   * to DECEMBER.
   */
  public static int[] getDate(long timeInMillis) {
    int[] date = new int[3];
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    date[0] = cal.get(Calendar.YEAR);
    date[1] = cal.get(Calendar.MONTH);
    date[2] = cal.get(Calendar.DATE);
    return date;
  }

  public static int[] getFirstDateOfThisWeek() {
    return getFirstDateOfWeek(System.currentTimeMillis());
  }

  public static int[] getLastDateOfThisWeek() {
    return getLastDateOfWeek(System.currentTimeMillis());
  }

  public static int[] getFirstDateOfThisMonth() {
    return getFirstDateOfMonth(System.currentTimeMillis());
  }

  public static int[] getLastDateOfThisMonth() {
    return getLastDateOfMonth(System.currentTimeMillis());
  }

  public static int[] getFirstDateOfThisYear() {
    return getFirstDateOfYear(System.currentTimeMillis());
  }

  public static int[] getLastDateOfThisYear() {
    return getLastDateOfYear(System.currentTimeMillis());
  }

  public static long toLongOfBeginningOfTheDate(int year, int month, int date) {
    // Takes a 0-based month, like getTheBeginningOfDay(int, int, int); the +1 matches toLong's -1.
    return toLong(new int[]{year, month+1, date, 0, 0, 0});
  }

  public static int[] getFirstDateOfWeek(long calendarInMillis) {
    // Weeks run Sunday to Saturday: for a Wednesday (4) it steps back 4 - 1 = 3 days, keeping the
    // time of day until getDate drops it.
    return getDate(calendarInMillis - (getDow(calendarInMillis) - Calendar.SUNDAY) * MILLISECONDS_24HOURS);
  }

  public static int[] getLastDateOfWeek(long calendarInMillis) {
    // For a Wednesday it steps forward 7 - 4 = 3 days to Saturday.
    return getDate(calendarInMillis + (Calendar.SATURDAY - getDow(calendarInMillis)) * MILLISECONDS_24HOURS);
  }

  public static int[] getFirstDateOfMonth(long calendarInMillis) {
    int[] tmp = getDate(calendarInMillis);
    return new int[]{tmp[0], tmp[1], 1};
  }

  public static int[] getLastDateOfMonth(long calendarInMillis) {
    int[] tmp = getDate(calendarInMillis);
    // The last day comes from getLastDate, which takes the same 0-based month.
    return new int[]{tmp[0], tmp[1], getLastDate(tmp[0], tmp[1])};
  }

  public static int[] getFirstDateOfYear(long calendarInMillis) {
    // Built from Calendar constants, so the month stays 0-based like getDate.
    return new int[]{getDate(calendarInMillis)[0],Calendar.JANUARY,1};
  }

  public static int[] getLastDateOfYear(long calendarInMillis) {
    return new int[]{getDate(calendarInMillis)[0],Calendar.DECEMBER,31};
  }

  public static String format(Context context, long timeInMillis) {
    // The default separator is two spaces.
    return format(context, timeInMillis, "  ");
  }

  public static String format(Context context, long timeInMillis, String separator) {
    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    // Appends two-digit seconds after the system time format, then adds the separator, the system
    // date format and the weekday in brackets; 14:05 with 9 seconds under a 24-hour format starts
    // "14:05:09".
    return tf.format(cal.getTime()) +":"+ String.format(Locale.ENGLISH,"%02d",cal.get(Calendar.SECOND))
            +separator+ dateFormat.format(cal.getTime()) + getDayOfWeekString(context, cal);
  }

  public static String formatTodayLess(Context context, long timeInMillis, String separator) {
    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    // When the instant falls on today's date, only the time with seconds is returned, with no
    // separator, date or weekday.
    return tf.format(cal.getTime()) +":"+ String.format(Locale.ENGLISH,"%02d",cal.get(Calendar.SECOND))
            + ((isToday(timeInMillis)) ? "" : separator + dateFormat.format(cal.getTime()) + getDayOfWeekString(context, cal));
  }

  /**
   * 月の最初の曜日: Sunday => 1, Monday => 2, ..., Saturday => 7
   *
   * @param year  year
   * @param month 0..11
   * @return 1..7
   */
  public static int getFirstDateDow(int year, int month) {
    Calendar cal = Calendar.getInstance();
    cal.set(year, month, 1);
    return cal.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * 月の最後の日: 28, 29, 30, 31
   *
   * @param year  year
   * @param month 0..11
   * @return day  28..31
   */
  public static int getLastDate(int year, int month) {
    Calendar cal = Calendar.getInstance();
    cal.set(year, month, 1);
    // getActualMaximum yields that month's real length, such as 29 for February in a leap year.
    return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  public static String getFormatDate(Context context) {
    return getFormatDate(context, System.currentTimeMillis());
  }

  public static String getFormatTime(Context context) {
    return getFormatTime(context, System.currentTimeMillis());
  }

  public static String getFormatDate(Context context, long timeInMillis) {
    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return dateFormat.format(cal.getTime()) + Time.getDayOfWeekString(context,cal);
  }

  public static String getFormatDateWithoutDow(Context context, long timeInMillis) {
    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return dateFormat.format(cal.getTime());
  }

  public static String getFormatTime(Context context, long timeInMillis) {
    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return tf.format(cal.getTime());
  }

  public static String getFormatTimeHMS(Context context, long timeInMillis) {
    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return tf.format(cal.getTime())+":"+String.format(Locale.ENGLISH,"%02d",cal.get(Calendar.SECOND));
  }

  private static String getDayOfWeekString(Context context, Calendar cal) {
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the string array must hold seven names starting
    // with Sunday.
    return "(" + getDows(context)[cal.get(Calendar.DAY_OF_WEEK) - 1] + ")";
  }

  public static String getDayOfWeekStringWithoutBrackets(Context context, long timeInMillis) {
    String[] dows = getDows(context);
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return dows[cal.get(Calendar.DAY_OF_WEEK) - 1];
  }

  public static String[] getDows(Context context) {
    return context.getResources().getStringArray(R.array.day_of_week);
  }

  public static int getDowDifferenceFromTodays(long timeInMillis) {
    // Gives the days forward from today's weekday to the given one, 0..6: a Monday (2) seen on a
    // Friday (6) gives 2 - 6 + 7 = 3.
    int dowDifference = getDow(timeInMillis) - getDow(System.currentTimeMillis());
    return (dowDifference < 0) ? dowDifference+7 : dowDifference;
  }

  public static int getDow(long timeInMillis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return cal.get(Calendar.DAY_OF_WEEK);
  }

  public static int getElapsedMinutesSinceTheBeginningOfToday() {
    return getElapsedMinutesSinceTheBeginningOfDay(System.currentTimeMillis());
  }

  public static int getElapsedMinutesSinceTheBeginningOfDay(long timeInMillis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    // Seconds are dropped: 13:45:50 gives 13 * 60 + 45 = 825.
    return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
  }

  public static int getMinute(long timeInMillis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    return cal.get(Calendar.MINUTE);
  }

  public static String getTimeWithUnit(long timeInMillis) {
    int[] hms = new int[3];
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    hms[0] = cal.get(Calendar.HOUR_OF_DAY);
    hms[1] = cal.get(Calendar.MINUTE);
    hms[2] = cal.get(Calendar.SECOND);
    // Under a Japanese default locale the hour and minute are unpadded with 時 and 分 units, as in
    // 9時5分; otherwise the result is "09:05".
    return (Time.isSettingLanguageJapanese()) ? hms[0] + "時" + hms[1] + "分" :
            zeroPad(hms[0]) + ":" + zeroPad(hms[1]);
  }

  public static boolean isSettingLanguageJapanese() {
    return (Locale.getDefault().getLanguage().equals("ja")) ?
            true : false;
  }

  public static String getJoinedTimeWithoutDate(int[] ymdhms) {
    // Reads the hour and minute from a six-entry array laid out like toArray.
    return zeroPad(ymdhms[3]) + ":" + zeroPad(ymdhms[4]);
  }

  public static String getJoinedTime(int[] ymdhms) {
    // Every field passes through zeroPad, so a 1-based month of 3 prints as "03" and a four-digit
    // year stays as it is.
    return zeroPad(ymdhms[0]) + "-" +
            zeroPad(ymdhms[1]) + "-" +
            zeroPad(ymdhms[2]) + " " +
            zeroPad(ymdhms[3]) + ":" +
            zeroPad(ymdhms[4]) + ":" +
            zeroPad(ymdhms[5]);
  }

  public static String zeroPad(int num) {
    String n = "" + num;
    // Pads only one-character strings: 7 becomes "07", while 12 and -3 stay as they are.
    return (n.length() == 1) ? "0" + num : "" + num;
  }

  public static String zeroPad(long num) {
    String n = "" + num;
    return (n.length() == 1) ? "0" + num : "" + num;
  }

  public static long getTheBeginningOfDay(int year, int month, int day) {
    // Takes a 0-based month, as getDate returns it.
    return toLong(new int[]{year, month + 1, day, 0, 0, 0});
  }

  public static long getTheBeginningOfDay(long timeInMillis) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    // Subtracts the hour, minute, second and millisecond parts of the same instant: at
    // 13:45:30.250 that is 49,530,250 ms.
    return timeInMillis
            - cal.get(Calendar.HOUR_OF_DAY) * 3600 * 1000
            - cal.get(Calendar.MINUTE) * 60 * 1000
            - cal.get(Calendar.SECOND) * 1000
            - (timeInMillis % 1000);
  }

  public static String toHourMinute(int minuteTime) {
    // 125 minutes gives "02:05"; values past a day keep counting hours, so 1500 gives "25:00".
    int hour = minuteTime / 60;
    int minute = minuteTime % 60;
    return zeroPad(hour) + ":" + zeroPad(minute);
  }

  public static boolean isSameDate(long firstTime, long secondTime) {
    // Compares only year, month and day from toArray, so the times of day are ignored.
    int[] firstYMD = toArray(firstTime);
    int[] secondYMD = toArray(secondTime);
    for (int i = 0; i < 3; i++) {
      if (firstYMD[i] != secondYMD[i]) {
        return false;
      }
    }
    return true;
  }

  public static long toLong(int[] ymdhms) {
    Calendar cal = Calendar.getInstance();
    // clear() zeroes every field, milliseconds included, so the result falls on a whole second;
    // the month is turned from 1-based into Calendar's 0-based form.
    cal.clear();
    cal.set(ymdhms[0], ymdhms[1] - 1, ymdhms[2], ymdhms[3], ymdhms[4], ymdhms[5]);
    return cal.getTimeInMillis();
  }

  public static int[] toArray(long timeInMillis) {
    int[] ymd = new int[6];
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);
    ymd[0] = cal.get(Calendar.YEAR);
    ymd[1] = cal.get(Calendar.MONTH) + 1;
    ymd[2] = cal.get(Calendar.DATE);
    ymd[3] = cal.get(Calendar.HOUR_OF_DAY);
    ymd[4] = cal.get(Calendar.MINUTE);
    ymd[5] = cal.get(Calendar.SECOND);
    return ymd;
  }

  public static String convertSec(long second) {
    // Uses the largest unit that is at least one, followed by the smaller ones: 45 gives "45s",
    // 3725 gives "01h 02m 05s" and 90061 gives "01d 01h 01m 01s".
    long min = second / 60;
    if (min < 1) {
      return zeroPad(second) + "s";
    }

    long hour = second / 3600;
    if (hour < 1) {
      return zeroPad(min) + "m " + zeroPad(second % 60) + "s";
    }

    long day = second / 86400;
    if (day < 1) {
      return zeroPad(hour) + "h " + zeroPad(second % 3600 / 60) + "m " + zeroPad(second % 60) + "s";
    }

    return zeroPad(day) + "d " + zeroPad(second % 86400 / 3600) + "h " + zeroPad(second % 3600 / 60) + "m " + zeroPad(second % 60) + "s";
  }

  public static String convertMilliSec(long millisecond) {
    // Below one second only milliseconds show, so 999 gives "999ms"; 61500 gives "01m 01s 500ms".
    if (millisecond < 1000) {
      return getMs(millisecond);
    }

    long min = millisecond / (1000 * 60);
    if (min < 1) {
      return zeroPad(millisecond % (60 * 1000) / 1000) + "s " + getMs(millisecond % 1000);
    }

    long hour = millisecond / (1000 * 60 * 60);
    if (hour < 1) {
      return zeroPad(min) + "m " + zeroPad(millisecond % (60 * 1000) / 1000) + "s " + getMs(millisecond % 1000);
    }

    long day = millisecond / MILLISECONDS_24HOURS;
    if (day < 1) {
      return zeroPad(hour) + "h " + zeroPad(millisecond % (1000 * 60 * 60) / (1000 * 60)) + "m " + zeroPad(millisecond % (60 * 1000) / 1000) + "s " + getMs(millisecond % 1000);
    }
    return zeroPad(day) + "d " + zeroPad(millisecond % MILLISECONDS_24HOURS / (1000 * 60 * 60)) + "h " + zeroPad(millisecond % (1000 * 60 * 60) / (1000 * 60)) + "m " + zeroPad(millisecond % (60 * 1000) / 1000) + "s " + getMs(millisecond % 1000);
  }

  private static String getMs(long ms) {
    // Pads to three digits, so 5 gives "005ms".
    return String.format(Locale.ENGLISH, "%03d", ms) + "ms";
  }

  public static double positionOfInThe24H(long time) {
    // Returns the fraction of the calendar day that has passed, measured from a midnight built
    // with clear() and getDate's 0-based month: 06:00 gives 0.25 on a 24-hour day.
    int[] ymd = Time.getDate(time);
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(ymd[0], ymd[1], ymd[2], 0, 0, 0);
    return ((time - cal.getTimeInMillis())) / (double) MILLISECONDS_24HOURS;
  }

  public static boolean isToday(long timeInMillis) {
    // Compares year, 0-based month and day with those of the current instant.
    int[] ymd = Time.getDate(timeInMillis);
    int[] today = Time.getDate(System.currentTimeMillis());
    for (int i = 0; i < 3; i++) {
      if (ymd[i] != today[i]) {
        return false;
      }
    }
    return true;
  }

  public static boolean is24(Context context) {
    // A missing TIME_12_24 setting counts as 24-hour; otherwise any value containing "24" does.
    return (get12_24(context) == null) ? true : get12_24(context).contains("24");
  }

  public static String get12_24(Context context) {
    return android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
  }

  public static long add24Hours(long time) {
    return time + MILLISECONDS_24HOURS;
  }
}
