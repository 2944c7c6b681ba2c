/*
 * Formats and parses times with SimpleDateFormat in the device's default time zone, and reports
 * the current time as epoch seconds.
 */
package com.peldevia.gekogear.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具类
 */

public class DateUtils {
    public static String getDate(long milSecond){
        // A formatter is made per call because SimpleDateFormat is not thread-safe; the output
        // uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return format.format(milSecond);
    }
    public static String getUTCTimeStr() {
        Calendar cal = Calendar.getInstance();
        // The instant's epoch seconds are the same in every time zone, so no offset is applied.




        Log.d("timeUTC","cal.getTimeInMillis()" + cal.getTimeInMillis());


        // Integer division drops the milliseconds, so 12345 ms gives 12.
        return cal.getTimeInMillis() / 1000 + "";
    }

    public static long getTime(String time1) {
        Calendar calendar = Calendar.getInstance();
        //注:"MM"表示月,"mm"表示分,"HH","hh"表示时
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // Expects 14 digits in yyyyMMddHHmmss order, read in the default time zone; on a
            // ParseException 0 is returned, the same value as the epoch itself, so callers cannot
            // tell the two apart.
            calendar.setTime(format.parse(time1));

        } catch (ParseException e) {
            e.printStackTrace();

            return 0;
        }
        return calendar.getTimeInMillis();
    }
}
