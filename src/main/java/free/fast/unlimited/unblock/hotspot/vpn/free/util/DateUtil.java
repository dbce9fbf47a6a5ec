/*
 * Static helpers that format timestamps and durations, test whether the device's default time zone
 * is a US zone, and test whether a timestamp falls on the current calendar day. Each method builds
 * its own SimpleDateFormat or Calendar per call, so nothing is shared between calls.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间相关业务
 */
public class DateUtil {

    public static String formatDate(long dateLong, String pattern) {
        // The English locale keeps month and day names in English whatever the device locale is;
        // dateLong is in epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return format.format(new Date(dateLong));
    }


    public static boolean isUsTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        String displayName = timeZone.getDisplayName(false, TimeZone.SHORT);
        String id = timeZone.getID();
        // America/Chihuahua is ruled out by its ID before the display name is read, so it returns
        // false even if its short name matches one of the cases below.
        switch (id) {
            case "America/Chihuahua":
                return false;
        }
        // The short names are the non-daylight forms, either raw offsets from GMT-05:00 to
        // GMT-10:00 or standard abbreviations; any other name, such as GMT-04:00, returns false.
        switch (displayName) {
            case "GMT-08:00":
            case "GMT-07:00":
            case "GMT-06:00":
            case "GMT-05:00":
            case "GMT-09:00":
            case "GMT-10:00":
            case "EST":
            case "CST":
            case "MST":
            case "PST":
            case "AKST":
            case "HST":
                return true;
            default:
                return false;
        }
    }

    public static String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    public static String formatDuration(long duration) {
        // Milliseconds are split by subtracting the larger units. For example, 3,725,000 ms gives
        // hour 1, min 62-60=2 and s 3725-3600-120=5, which prints as 01:02:05. Hours above 99
        // print with all their digits.
        long hour = duration / (1000 * 60 * 60);
        long min = duration / (1000 * 60) - hour * 60;
        long s = duration / 1000 - hour * 60 * 60 - min * 60;
        String str = "";

        String hour02d = "";
        if (hour < 10)
            hour02d = "0" + hour;
        else
            hour02d = "" + hour;

        String min02d = "";
        if (min < 10)
            min02d = "0" + min;
        else
            min02d = "" + min;

        String s02d = "";
        if (s < 10)
            s02d = "0" + s;
        else
            s02d = "" + s;

        str = hour02d + ":" + min02d + ":" + s02d;

        return str;
    }

    public static String formatTimeSpan(long endTime, long startTime) {
        String timespan = "";

        // Splits the difference the same way as formatDuration. For example, 90,061,000 ms gives 1
        // day, 25-24=1 hour, 1501-1440-60=1 minute and 1 second. Values are not zero-padded, and
        // an endTime before startTime gives negative parts.
        long days = (endTime - startTime) / (1000 * 60 * 60 * 24);
        long hours = (endTime - startTime) / (1000 * 60 * 60) - days * 24;
        long minutes = (endTime - startTime) / (1000 * 60) - days * 24 * 60 - hours * 60;
        long seconds = (endTime - startTime) / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60;

        timespan = days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
        return timespan;
    }

    public static boolean isToday(long timeMillis) throws ParseException {
        SimpleDateFormat simFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        boolean flag = false;
        // The full date-time string is parsed back with the date-only pattern. That pattern reads
        // just the leading yyyy-MM-dd and yields midnight of that day, and a ParseException from
        // this step is passed on to the caller.
        String time = simFormat.format(new Date(timeMillis));
        // 需要判断的时间
        Calendar pre = Calendar.getInstance();
        Date predate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .parse(time); // 解析需要判断的时间值
        pre.setTime(predate); // 设置日期起始时间
        Calendar cal = Calendar.getInstance(); // 获得当前时间
        cal.setTime(new Date(System.currentTimeMillis())); // 设置为当前时间
        // Year and day-of-year must both match, so the same month and day in another year is not
        // today.
        if (pre.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) { // 待比较的日期与当前日期在同一年
            if (cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0) {
                // cal.get(Calendar.DAY_OF_YEAR)获得是这个日期在当前年中的周期数
                // 也就是一年中的第几天，此处取值装填要是周期数相等
                //  说明传过来的时间和当前时间是同一天
                flag = true;
            }
        }
        return flag;
    }


}
