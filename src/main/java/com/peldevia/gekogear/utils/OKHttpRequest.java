/*
 * Sends GPS records and looks up GPS tokens over HTTP, choosing one of two base hosts by a region
 * flag that HostSetting.url passes through. PlayRec2Server posts the JSON from MapConfig.getOBJ
 * synchronously, blocking the calling thread. CheckGPSid sends an asynchronous GET with
 * MapConfig.getCheckBodyParmars and hands the reply to the listener that ShowDataUtils holds. Both
 * sign requests with MapConfig.addHeader over the record's timestamp in an X-GPS-secret header. On
 * failure, each tries the other region's host once.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.util.Log;

import com.altavan.driverecorder.gpsparser.GPSModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OKHttpRequest {

  /**
   * Created on the first getInstance call and then reused.
   */
  private static OKHttpRequest instance;
  /**
   * Used when IsOutChina is true; the other base is used when it is false.
   */
  private String BaseOutUrl = "https://agps.dashcam.example";//外
  private String BaseIutUrl = "https://gps.dashcam.example";//国
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * One client is shared by all calls, and PlayRec2Server sets its timeouts again on every call.
   */
  public static final OkHttpClient client = new OkHttpClient();
  /**
   * All three timeouts are in seconds, applied through TimeUnit.SECONDS.
   */
  public static final int READ_TIMEOUT = 100;
  public static final int CONNECT_TIMEOUT = 60;
  public static final int WRITE_TIMEOUT = 60;
  private OKHttpRequest() {

  }

  public static OKHttpRequest getInstance() {
    if (instance == null) {
      instance = new OKHttpRequest();
    }
    return instance;
  }


  /**
   * Public entry that allows one cross-region retry.
   */
  public void PlayRec2Server(final GPSModel mGPSModel, final Context mContext,
      final String PostIMEI, final boolean IsOutChina, final String BeginUgpsTime) {
    PlayRec2Server(mGPSModel, mContext, PostIMEI, IsOutChina, BeginUgpsTime, true);
  }

  /**
   * @param tryOtherRegion whether an I/O failure tries the other region's server (once)
   */
  private void PlayRec2Server(final GPSModel mGPSModel, final Context mContext,
      final String PostIMEI, final boolean IsOutChina, final String BeginUgpsTime,
      final boolean tryOtherRegion) {
    Log.d("452412112121",
        "PlayRec2Server:  --------------------   " + PostIMEI + "      " + IsOutChina + "    "
            + BeginUgpsTime);
    String Base = HostSetting.url(IsOutChina ? BaseOutUrl : BaseIutUrl);
    String Url = Base + "/api/gps/postbrowse";
    Log.d("452412112121", "PlayRec2Server:  ------- 地址是？---------  " + Url);
    // The signature covers BeginUgpsTime, the same value that getOBJ writes as the body's
    // timestamp.
    String licence = MapConfig.addHeader(BeginUgpsTime);
    client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
    client.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
    client.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
    JSONObject Json = MapConfig.getOBJ(mGPSModel, mContext, PostIMEI, BeginUgpsTime);
    RequestBody body = RequestBody.create(JSON, Json.toString());
    Log.d("452412112121", "PlayRec2Server:  -------------------   获取到body   " + Url);
    Request request =
        new Request.Builder().url(Url).post(body).addHeader("X-GPS-secret", licence).build();
    try {
      // Blocks until a response or a timeout. An HTTP error status is not an IOException, so it is
      // only logged and never triggers the retry below.
      Response response = client.newCall(request).execute();



      Log.d("452412112121", "PlayRec2Server:  ------------------提交结果   "
          + response.isSuccessful());
      // Closing the body releases the connection for reuse by the shared client.
      response.body().close();

    } catch (IOException e) {
      // On an I/O failure it retries the same record once against the other region's server.
      if (tryOtherRegion) {
        // Passing false prevents further switching, so a record is tried at most twice.
        PlayRec2Server(mGPSModel, mContext, PostIMEI, !IsOutChina, BeginUgpsTime, false);
      }
    }
  }



  /**
   * 查询gpsid，出错时切换国内外服务器重试，结果交给ShowDataUtils的监听器
   *  @param BeginUgpsTime  时间戳
   * @param PostIMEI       gpsid，取前20位
   * @param IsOutChina     区分国内外
   * @param longitude_str    经纬度信息
   * @param latitude_str
   */
  public void CheckGPSid(final String BeginUgpsTime, final String PostIMEI,
      boolean IsOutChina,
      String longitude_str, String latitude_str) {
    CheckGPSid(BeginUgpsTime, PostIMEI, IsOutChina, longitude_str, latitude_str, true);
  }

  /**
   * @param tryOtherRegion whether an error repeats the lookup on the other region's server (once)
   */
  private void CheckGPSid(final String BeginUgpsTime, final String PostIMEI,
      boolean IsOutChina,
      String longitude_str, String latitude_str, final boolean tryOtherRegion) {
    // Each region switch recomputes the base, the parsed coordinates and the signature from the
    // original arguments.
    String Base = HostSetting.url(IsOutChina ? BaseOutUrl : BaseIutUrl);
    double longitude;
    double latitude;
    try {
      // Null or non-numeric text falls back to 0, so "abc" is sent as "0.0".
      longitude = Double.parseDouble(longitude_str);
    } catch (Exception e) {
      e.printStackTrace();
      longitude = 0;
    }
    try {
      latitude = Double.parseDouble(latitude_str);
    } catch (Exception e) {
      e.printStackTrace();
      latitude = 0;
    }
    // PostIMEI must have at least 20 characters, or substring throws before any request; a
    // 24-character code is cut to its first 20.
    final String imei = PostIMEI.substring(0, 20);

    String Url = Base + "/api/gpscode/getgpstoken";
    String licence = MapConfig.addHeader(BeginUgpsTime);

    // OkHttpUtils sends the map entries as query parameters and returns at once; the result
    // arrives in the callbacks.
    OkHttpUtils.get()
        .url(Url)
        .addHeader("X-GPS-secret", licence)
        .params(MapConfig.getCheckBodyParmars(BeginUgpsTime, imei,longitude,latitude))
        .build()
        .execute(new StringCallback() {
          @Override
          public void onError(Request request, Exception e) {
            Log.d("12315464321", "onError:  ---------------------   出错啦  " + e);
            // Switches region and repeats the whole lookup with the original arguments, once.
            if (tryOtherRegion) {
              // The untrimmed PostIMEI and raw coordinate strings are passed again, so the retry
              // repeats the trimming and parsing.
              CheckGPSid(BeginUgpsTime, PostIMEI, !IsOutChina,longitude_str,latitude_str, false);
            }
          }

          @Override
          public void onResponse(String response) {
            Log.d("12315464321", "onResponse:  ---------------------21222222 ");

                // A listener must be registered through ShowDataUtils.setListener before the reply
                // arrives; the raw response text is passed with isShow true.
                ShowDataUtils.getInstance().listener.setShowData(true,response);
          }
        });
  }
}
