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
        // Formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String date = format.format(milSecond);
        return date;
    }
    public static String getUTCTimeStr() {
        StringBuffer UTCTimeBuffer = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);


        // Moves the instant back by the local zone and DST offsets, for example 28,800,000 ms (8
        // h) at UTC+8. The returned seconds are that shifted value.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));




        Log.d("timeUTC","cal.getTimeInMillis()" + cal.getTimeInMillis());


        return cal.getTimeInMillis() / 1000 + "";
    }

    public static long getTime(String time1) {
        Calendar calendar = Calendar.getInstance();
        //注:"MM"表示月,"mm"表示分,"HH","hh"表示时
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            calendar.setTime(format.parse(time1));

        } catch (ParseException e) {
            e.printStackTrace();

            return 0;
        }
        return calendar.getTimeInMillis();
    }
}
