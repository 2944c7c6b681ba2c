/*
 * Helpers for assets, dates, durations, URL encoding, number parsing, paths and file sizes. Most
 * of them catch exceptions and return a default such as 0, "" or the unchanged input instead of
 * throwing.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class StrUtils {
  /**
   * Reads the asset as UTF-8 in 1024-character chunks; FileUtils.closeStream closes the stream in
   * the finally block, even when open fails.
   */
  public static String readAssetsString(Context context, String fileName) {

    AssetManager am = context.getAssets();
    InputStream is = null;
    StringBuilder sb = null;
    try {
      is = am.open(fileName);
      InputStreamReader isr = new InputStreamReader(is, "UTF-8");

      char[] buffer = new char[1024];
      int hasRead = 0;
      sb = new StringBuilder();
      while ((hasRead = isr.read(buffer)) > 0) {
        sb.append(new String(buffer, 0, hasRead));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      FileUtils.closeStream(is);
    }
    // 读取中途出错时返回已读到的部分
    return sb == null ? "" : sb.toString();
  }

  /**
   * times is in seconds, so it is multiplied by 1000 before formatting in the default time zone.
   */
  public static String toStrDate(long times) {
    String result;
    try {
      DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      result = format.format(times * 1000);
    } catch (Exception e) {
      e.printStackTrace();
      result = "2016-10-24";
    }
    return result;
  }

  /**
   * time is in milliseconds since the epoch, formatted in the default time zone.
   */
  public static String formatTime(long time) {
    DateFormat format = new SimpleDateFormat("yyyy-MMdd-HHmmss");
    return format.format(time);
  }

  public static String formatTime(long time, String format0) {
    DateFormat format = new SimpleDateFormat(format0);
    return format.format(time);
  }

  /**
   * Turns seconds into H:M:S. 3725 gives h=1, remainder 125, so m=2 and s=5, giving "01:02:05".
   * 3630 gives "01:00:30". 7200 keeps the initial m=0 and s=0. 125 gives "00:02:05". Hours can
   * exceed two digits, so 360000 gives "100:00:00".
   */
  public static String formatTime(int ss) {
    int s = ss % 60;
    int f = (ss / 60);
    int m = f % 60;
    int h = f / 60;
    if (ss >= 3600) {
      h = ss / 3600;
      if (ss % 3600 != 0) {
        if (ss % 3600 >= 60) {
          m = (ss % 3600) / 60;
          s = (ss % 3600) % 60;
          if (s == 0) {
            s = 0;
          }
        } else {
          s = ss % 3600;
          m = 0;
        }
      }
    } else {
      m = ss / 60;
      s = ss % 60;
      h = 0;
      if (s == 0) {
        s = 0;
      }
    }
    return String.format("%02d:%02d:%02d", h, m, s);
  }

  public static String getUTF8String(String value) {
    String utf8String = "";
    try {
      // Form encoding turns "a b" into "a+b"; on failure the result stays "".
      utf8String = URLEncoder.encode(value, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return utf8String;
  }

  public static String decodeUTF8(String value) {
    try {
      if (TextUtils.isEmpty(value))
        return value;

      // A malformed escape such as "%zz" throws, and the input is returned unchanged.
      value = URLDecoder.decode(value, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static long stringToTime(String value) {
    return stringToTime(value, "yyyy-MM-dd");
  }

  /**
   * Returns milliseconds since the epoch in the default time zone, or 0 for empty or unparsable
   * text.
   */
  public static long stringToTime(String value, String format) {
    if (TextUtils.isEmpty(value))
      return 0;

    long time = 0;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      time = sdf.parse(value).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return time;
  }

  /**
   * 2105-10-10 10:00
   * 10:00
   */
  public static String subTime(String value) {
    String result = "";
    try {
      int length = value.length();
      // Text shorter than 11 characters, or null, throws inside the try and yields "".
      result = value.substring(11, length);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static float str2Float(String value) {
    if (TextUtils.isEmpty(value))
      return 0f;
    float f = 0;
    try {
      f = Float.parseFloat(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return f;
  }

  public static int str2Int(String value) {
    int result = 0;
    try {
      // Null or non-numeric text yields 0.
      result = Integer.parseInt(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String replace(String src, String s, String s1) {
    if (src == null) {
      return null;
    }
    try {
      // A null s or s1 throws inside the try, and src is returned unchanged.
      return src.replace(s, s1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return src;
  }

  public static String replaceMOV(String path) {
    // If the path ends in .mov in any case, that suffix becomes ".mp4"; the folders and the name
    // keep their case. Other paths are returned unchanged.
    String lowerPath = path.toLowerCase();

    if (lowerPath.endsWith(".mov")) {
      return path.substring(0, path.length() - 4) + ".mp4";
    }

    return path;
  }

  /**
   * The dot is kept, so ("a/b.mov", "mp4") gives "a/b.mp4" and newSuff must not start with a dot;
   * a path with no dot comes back unchanged.
   */
  public static String replacePathSuffix(String srcPath, String newSuff) {
    int n = srcPath.lastIndexOf(".");
    if (n == -1) {
      return srcPath;
    }
    return srcPath.substring(0, n + 1) + newSuff;
  }

  /**
   * Uses 1024-based units. Values above 100 drop the decimal, so 1536 gives "1.5 KB" and 204800
   * gives "200 KB". Gigabytes always show one decimal, and the default locale sets the decimal
   * separator.
   */
  public static String convertFileSize(long size) {

    //GB
    if (size >= 1024 * 1024 * 1024) {
      return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024));
    }

    //MB
    if (size >= 1024 * 1024) {
      float value = (float) size / (1024 * 1024);

      String fm = value > 100 ? "%.0f MB" : "%.1f MB";

      return String.format(fm, value);
    }

    //KB
    if (size >= 1024) {
      float value = (float) size / 1024;

      String fm = value > 100 ? "%.0f KB" : "%.1f KB";

      return String.format(fm, value);
    }

    //B
    return String.format("%d B", size);
  }
}
