/*
 * Builds the signature header value and the request data for GPS uploads. addHeader joins two
 * fixed secret values and a timestamp into a query-style string, and md5Password turns that string
 * into lowercase hex. getOBJ and setJsonIds build a JSON body from a GPSModel's coordinates, the
 * device code and a client id. getCheckBodyParmars puts the same fields, as strings, into a map
 * for query parameters. Client ids come from Build fields in getUniquePsuedoID or from telephony
 * ids in getUniqueID. State is kept in static fields: each addHeader call replaces HeadMap, and
 * getUniqueID stores its result in uniqueId.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.altavan.driverecorder.gpsparser.GPSModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求提交时的密钥头部配置
 */
public class MapConfig {
  /**
   * Only getUniqueID writes this; it holds that method's latest result.
   */
  public static volatile String uniqueId;
  /**
   * Each addHeader overload replaces this with a new empty map.
   */
  public static Map<String, String> HeadMap;
  public static Map<String, Object> BodyMap;
  /**
   * Seconds since the epoch, written by the no-argument addHeader on every call.
   */
  static long timesmap;

  /**
   * Signs the current time in whole seconds, so 12345 ms becomes timestamp=12; two calls within
   * the same second give the same signature.
   */
  public static String addHeader() {
    HeadMap = new HashMap<String, String>();
    timesmap = System.currentTimeMillis();
    timesmap = timesmap / 1000;
    String oringinString =
        "secret1=" + "SECRET1_PLACEHOLDER_A" + "&" + "secret2=" + "SECRET2_PLACEHOLDER_A" + "&" + "timestamp="
            + timesmap;
    return md5Password(oringinString);
  }

  /**
   * The caller supplies the timestamp text, so OKHttpRequest can sign the same string that it
   * sends as the timestamp field.
   */
  public static String addHeader(String key) {
    HeadMap = new HashMap<String, String>();
    String oringinString =
        "secret1=" + "SECRET1_PLACEHOLDER_B" + "&" + "secret2=" + "SECRET2_PLACEHOLDER_B" + "&" + "timestamp="
            + key;
    return md5Password(oringinString);
  }

  /**
   * Returns the 32-character lowercase hex MD5 of value's bytes in the platform default charset,
   * or "" when no MD5 provider exists.
   */
  public static String md5Password(String value) {
    try {
// 得到一个信息摘要器
      MessageDigest digest = MessageDigest.getInstance("md5");
      byte[] result = digest.digest(value.getBytes());
      StringBuffer buffer = new StringBuffer();
// 把每一个byte 做一个与运算 0xff;
      for (byte b : result) {
// 与运算
        int number = b & 0xff;
        String str = Integer.toHexString(number);
        // Values below 16 have a single hex digit, so 10 becomes "a" and is padded to "0a",
        // keeping exactly two characters per byte.
        if (str.length() == 1) {
          buffer.append("0");
        }
        buffer.append(str);
      }
// 标准的md5加密后的结果
      return buffer.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   *
   * @param mGPSModel             当前解析中的数据实体
   * @param mContext              上下文
   * @param PostIMEI              终端设备号
   * @param BeginUgpsTime         数据时间戳，
   */
  public static JSONObject getOBJ(GPSModel mGPSModel, Context mContext, String PostIMEI,
      String BeginUgpsTime) {
    JSONObject JObj = setJsonIds(mGPSModel, mContext, PostIMEI, BeginUgpsTime);
    Log.d("452412", "getOBJ:  --------------------   " + JObj.toString());
    return JObj;
  }


  /**
   * Every value is a string here: 113.5 becomes "113.5" and 0 becomes "0.0", while clienttype is
   * the text "4" rather than the number used in the JSON body.
   */
  public static Map getCheckBodyParmars(String mBeginUgpsTime, String mPostIMEI, double mLon,
      double mLat) {
    Map<String, String> ObjMap = new HashMap<String, String>();
    ObjMap.put("timestamp", mBeginUgpsTime);
    ObjMap.put("gpscode", mPostIMEI);
    ObjMap.put("clientid", getUniquePsuedoID());
    ObjMap.put("clienttype", "4");
    ObjMap.put("jd", "" + mLon);
    ObjMap.put("wd", "" + mLat);

    return ObjMap;
  }


  /**
   * BeginUgpsTime must be decimal digits; Long.parseLong throws NumberFormatException, which the
   * JSONException catch does not handle, so it reaches the caller.
   */
  private static JSONObject setJsonIds(GPSModel mGPSModel, Context mContext, String imei,
      String BeginUgpsTime) {

    try {

      JSONObject mJsonObject = new JSONObject();
      mJsonObject.put("gpscode", imei);
      Log.d("452412", "setJsonIds:  --------------------------    " + mGPSModel.gpsid);
      mJsonObject.put("clientid", getUniquePsuedoID());
      mJsonObject.put("clienttype", 4);
      mJsonObject.put("timestamp", Long.parseLong(BeginUgpsTime));
      mJsonObject.put("jd", mGPSModel.Longitude);
      mJsonObject.put("wd", mGPSModel.Latitude);
      return mJsonObject;
    } catch (JSONException e) {
      e.printStackTrace();

      return null;
    }
  }


  /**
   * String concatenation turns a null id into the text "null", so missing ids still hash. The
   * android id fills the high 64 bits, the device id hash the upper half of the low 64 bits and
   * the SIM serial hash the lower half.
   */
  public static String getUniqueID(Context c) {
    TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    final String tmDevice, tmSerial, androidId;
    tmDevice = "" + tm.getDeviceId();
    tmSerial = "" + tm.getSimSerialNumber();
    androidId =
        "" + android.provider.Settings.Secure.getString(c.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    // The 0xffffffffL mask stops a negative serial hash from sign-extending over the device-id
    // bits; without it a hash of -1 would set all 64 bits.
    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial
        .hashCode() & 0xffffffffL));
    uniqueId = deviceUuid.toString();

    return uniqueId;
  }

  /**
   *
   * @return android设备Id
   */
  public static String getUniquePsuedoID() {
    // Each Build field's length modulo 10 becomes one digit, so a 12-character BOARD adds "2";
    // thirteen digits follow the prefix.
    String m_szDevIDShort = "RXT"
        + (Build.BOARD.length()) % 10
        + (Build.BRAND.length()) % 10
        + (Build.CPU_ABI.length()) % 10
        + (Build.DEVICE.length()) % 10
        + (Build.DISPLAY.length()) % 10
        + (Build.HOST.length()) % 10
        + (Build.ID.length()) % 10
        + (Build.MANUFACTURER.length()) % 10
        + (Build.MODEL.length()) % 10
        + (Build.PRODUCT.length()) % 10
        + (Build.TAGS.length()) % 10
        + (Build.TYPE.length()) % 10
        + (Build.USER.length()) % 10; //13 位
    String serial = null;
    try {
      // The serial is read by reflection, and any exception, such as a missing field or a null
      // value, falls through to the UUID below. That UUID's low half is fixed, so devices with the
      // same digit string get the same id.
      serial = Build.class.getField("SERIAL").get(null).toString();
      // 使用serial号
      return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    } catch (Exception exception) {
    }
    //使用硬件信息拼凑出来的号码
    UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), -905839116);
    String result = deviceUuid.toString();
    Log.d("456413512", "getUniquePsuedoID:  ----------------  " + result);
    return result;
  }
}
