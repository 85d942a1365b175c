/*
 * Static helpers that convert between date text, epoch milliseconds and epoch seconds, and into
 * display strings such as clock-style durations and today or tomorrow labels. Every method builds
 * its own SimpleDateFormat or Calendar, so no formatter is shared between calls or threads.
 * Patterns use the device's default time zone and locale, except DateFormat, which uses an
 * Indonesian locale. The format* methods check their input and then delegate to DateFormat and
 * format_min_sec, so their output follows those helpers.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static StringBuilder sb;

    /**
     * Null or empty text gives the current time; otherwise the text must match "dd-MM-yyyy HH:mm"
     * in the default time zone, or parse throws ParseException.
     */
    public static Long time_to_long(String strTime) throws ParseException {
        if (TextUtils.isEmpty(strTime)) {
            return Calendar.getInstance().getTimeInMillis();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            Date d = sdf.parse(strTime);
            return d.getTime();
        }

    }

    /**
     * Works like time_to_long, but the pattern includes seconds and the milliseconds come back as
     * decimal text.
     */
    public static String time_s(String strTime) throws ParseException {
        if (TextUtils.isEmpty(strTime)) {
            return String.valueOf(Calendar.getInstance().getTimeInMillis());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date d = sdf.parse(strTime);
            return String.valueOf(d.getTime());
        }

    }

    /**
     * 秒数转为 分:秒
     */
    public static String format_min_sec(long time) {
        StringBuilder builder = new StringBuilder();
        // Minutes are not capped at 59, so 3725 seconds gives min 62 and sec 5, formatted as
        // "62:05".
        int min = (int) (time / 60);
        if (min >= 10) {
            builder.append(min);
        } else {
            builder.append("0").append(min);
        }
        builder.append(":");

        int sec = (int) (time % 60);
        if (sec >= 10) {
            builder.append(sec);
        } else {
            builder.append("0").append(sec);
        }
        return builder.toString();
    }


    public static String getTimeInterval(long diff) {
        // diff is in seconds, and hours are split off only once minutes reach 60: 3725 gives sec 5
        // and min 62, then hour 1 and min 2, so "01:02:05".
        long sec = diff % 60;
        long min = diff / 60;
        long hour = 0;
        if (min >= 60) {
            hour = min / 60;
            min = min % 60;

        }
        String secS = "";
        if (sec < 10) {
            secS = "0" + sec;
        } else {
            secS = "" + sec;
        }
        String minS = "";
        if (min < 10) {
            minS = "0" + min;
        } else {
            minS = "" + min;
        }
        String hourS = "";
        if (hour < 10) {
            hourS = "0" + hour;
        } else {
            hourS = "" + hour;
        }

        if (hour != 0) {
            return hourS + ":" + minS + ":" + secS;
        } else {
            return "00" + ":" + minS + ":" + secS;
        }

    }

    /**
     * 根据时间戳返回今天，明天
     */
    public static String longToString(long strTime) {
        SimpleDateFormat sdf = null;
        String todayString = "";
        Date date = new Date(strTime);
        int year = Integer.valueOf(new SimpleDateFormat("yyyy").format(date));
        int month = Integer.valueOf(new SimpleDateFormat("M").format(date));
        int day = Integer.valueOf(new SimpleDateFormat("d").format(date));

        Date nowDate = new Date(System.currentTimeMillis());
        int nowYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(nowDate));
        int nowCustomMonth = Integer.valueOf(new SimpleDateFormat("M").format(nowDate));
        int nowCustomDay = Integer.valueOf(new SimpleDateFormat("d").format(nowDate));
        // ns is the difference in calendar years. When it is exactly one, no label is set.
        // Otherwise the timestamp's day-of-month and month are compared with today's to pick the
        // today or tomorrow label, and anything else falls back to "MM月dd日".
        int ns = nowYear - year;
        if (ns == 1) {
            if (nowCustomDay == 1 && year % 400 != 0 && year % 4 == 0) {
                int ds_domo = year % 100;
            }
        } else {
            int ds = nowCustomDay - day;
            if (ds == 0) {
                if (nowCustomMonth == month) {
                    todayString = "今天";
                }
            }
            if (ds == -1) {
                if (nowCustomMonth == month) {
                    todayString = "明天";
                }
            }
        }
        if (TextUtils.isEmpty(todayString)) {
            sdf = new SimpleDateFormat("MM月dd日");
            todayString = sdf.format(date);
        }
        return todayString;
    }

    public static String restTime(long endtime, long startime) {
        // Milliseconds are truncated to whole seconds before formatting, so 90500 ms becomes 90
        // and then "00:01:30".
        long tmp = endtime - startime;
        tmp = tmp / 1000;
        return getTimeInterval(tmp);

    }

    public static String getTime22(long nowtime, long startime) {
        long tmp = nowtime - startime;
        StringBuilder sb = new StringBuilder();
        // tmp is in milliseconds. For 3725000, hour is 1 and day is 0, so hour1 is 1 and prints
        // "01". Then min1 is 62 minus 60, which is 2, and sec1 is 3725 minus 3600 minus 120, which
        // is 5, giving "01:02:05".
        long hour = tmp / (60 * 60 * 1000);

        long day = tmp / (24 * 60 * 60 * 1000);

        long hour1 = hour - day * 24;
        // Once a full day has passed, the hour slot shows a fixed 24, while minutes and seconds
        // are still remainders within the hour.
        if (day >= 1) {
            sb.append(24);
        } else {
            if (hour1 < 10) {
                sb.append(0);
                sb.append(hour - day * 24);
            } else {
                sb.append(hour - day * 24);
            }
        }
        sb.append(":");
        long min = tmp / (60 * 1000);
        long min1 = min - day * 24 * 60 - hour1 * 60;
        if (min1 < 10) {
            sb.append(0);
            sb.append(min - day * 24 * 60 - hour1 * 60);
        } else {
            sb.append(min - day * 24 * 60 - hour1 * 60);
        }
        sb.append(":");
        long sec = tmp / 1000;
        long sec1 = sec - day * 24 * 60 * 60 - hour1 * 60 * 60 - min1 * 60;
        if (sec1 < 10) {
            sb.append(0);
            sb.append(sec1);
        } else {
            sb.append(sec1);
        }
        return sb.toString();

    }


    /**
     * 从网页响应头的日期获取当前时间，失败时使用本地时间
     */
    public static long getCurrentTimeByNet() {
        // The local clock is the fallback: any exception, including Android's
        // NetworkOnMainThreadException when this runs on the main thread, leaves result unchanged.
        long result = System.currentTimeMillis();
        URLConnection uc = null;//要访问的目标网页指针
        try {
            URL url = new URL("http://www.baidu.com");
            uc = url.openConnection();//生成连接对象

            uc.connect(); //发出连接
            // getDate reads the response's Date header and returns 0 when the header is missing,
            // so 0 can be returned.
            result = uc.getDate();
            new StringBuilder().append("ld---->>>>").append(result);
        } catch (Exception ex) { //抓异常
            ex.printStackTrace();
            ex.toString();

        }
        return result;
    }

    public static String TimePeriod() {
        Calendar instance = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        try {
            // Formatting now and parsing it back keeps only the time of day, so it is compared
            // with 10:00:00 and 18:00:00 on the same reference day; the bounds themselves count as
            // inside and give "2".
            Date dt11 = df.parse(df.format(new Date()));
            if (dt11.before(df.parse("10:00:00")) || dt11.after(df.parse("18:00:00"))) {
                return "1";
            }
            return "2";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "-1";
    }

    public static String longToString(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The text is epoch seconds, so it is multiplied by 1000; non-numeric text throws
        // NumberFormatException.
        long backstrTime = new Long(date).longValue();
        String d = df.format(new Date(backstrTime * 1000));

        return d;
    }



    public static String DateFormat(String date,String format){
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // The text is epoch milliseconds, and non-numeric text throws NumberFormatException; the
        // Indonesian locale affects only month or day names in the pattern.
        DateFormat df = new SimpleDateFormat(format, new Locale("in", "ID"));
        String d = df.format(new Date(Long.valueOf(date)));
        return d;
    }


    public static String DateFormat_day(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Each DateFormat_day variant takes epoch milliseconds as text, returns "" for null or
        // empty input and throws NumberFormatException for non-numeric text.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String d = df.format(new Date(Long.valueOf(date)));
        return d;
    }
    public static String DateFormat_day_1(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String d = df.format(new Date(Long.valueOf(date)));
        return d;
    }
    public static String DateFormat_day_2(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String d = df.format(new Date(Long.valueOf(date)));
        return d;
    }

    public static String DateFormat_day_3(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String d = df.format(new Date(Long.valueOf(date)));
        return d;
    }

    public static Long todayDate_long(String time) {
        Long todayLong = 0l;
        Calendar instance = Calendar.getInstance();
        // Today's day and month go in unpadded, which lenient SimpleDateFormat parsing still
        // accepts, so time "8:30" plus ":00" parses as today at 08:30:00.
        StringBuilder sb = new StringBuilder();
        // 与 time_s 的 dd-MM-yyyy HH:mm:ss 格式一致
        sb.append(instance.get(Calendar.DAY_OF_MONTH));
        sb.append("-");
        sb.append(instance.get(Calendar.MONTH) + 1);
        sb.append("-");
        sb.append(instance.get(Calendar.YEAR));
        sb.append(" ");
        sb.append(time);
        sb.append(":00");
        try {
            todayLong = Long.parseLong(time_s(sb.toString()));
        } catch (ParseException e) {
            e.printStackTrace();
            todayLong = Calendar.getInstance().getTimeInMillis();
        }
        return todayLong;
    }

    /** Epoch milliseconds as pattern (the DateFormat above); 0 or less gives "". */
    public static String formatWithPattern(Long millis, String pattern) {
        // A null value is treated like zero and also gives "".
        return millis == null || millis <= 0 ? "" : DateFormat(String.valueOf(millis), pattern);
    }

    /** Epoch milliseconds as text, as pattern; "" when it is not a number. */
    public static String formatWithPattern(String millis, String pattern) {
        // isDigitsOnly rejects signs, so negative text gives "". A digit string too long for a
        // long still reaches Long.valueOf and throws NumberFormatException.
        if (TextUtils.isEmpty(millis) || !TextUtils.isDigitsOnly(millis)) {
            return "";
        }
        return DateFormat(millis, pattern);
    }

    /** Epoch seconds as text, as "dd-MM-yyyy HH:mm:ss"; "" when it is not a number. */
    public static String formatUnixSeconds(String seconds) {
        if (TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds)) {
            return "";
        }
        // "0" seconds gives "" because the Long overload drops values of zero or less.
        return formatWithPattern(Long.parseLong(seconds) * 1000, "dd-MM-yyyy HH:mm:ss");
    }

    /** The day as "dd-MM-yyyy". */
    public static String formatDayMonthYear(Long millis) {
        return formatWithPattern(millis, "dd-MM-yyyy");
    }

    public static String formatDayMonthYear(String millis) {
        return formatWithPattern(millis, "dd-MM-yyyy");
    }

    /** Seconds as "mm:ss" (format_min_sec). */
    public static String formatMinutesSeconds(long seconds) {
        return format_min_sec(seconds);
    }

    /** "Hari ini" or "Besok" for today or tomorrow, else the day as "dd-MM-yyyy". */
    public static String formatRelativeDay(long millis) {
        // Both times move to local midnight and the gap is rounded to whole days, so a 23- or
        // 25-hour day across a daylight-saving change still counts as one. Past days give negative
        // counts and fall through to the date.
        long days = Math.round((startOfDay(millis) - startOfDay(System.currentTimeMillis())) / 86400000.0);
        if (days == 0) {
            return "Hari ini";
        }
        if (days == 1) {
            return "Besok";
        }
        return formatDayMonthYear(millis);
    }

    private static long startOfDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
