/*
 * Downloads one file over HTTP from HostSetting.url(url) into a temporary file named localPath
 * plus .mp4, after checking the body length against free space in a fixed storage folder. Progress
 * goes to the listener after every chunk; onStartDownload comes first and onFinishDownload once at
 * the end, from the finally block. A complete 200 download is renamed to
 * StrUtils.replaceMOV(localPath), optionally joined by a .NMEA file in the GPS cache, and passed
 * to the media scanner; anything else is deleted and reported with a null path. cancel sets a flag
 * that run polls between reads.
 */
package com.peldevia.gekogear.camera.download;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.StrUtils;
import com.peldevia.gekogear.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SDownloadTask implements Runnable {

    private String _url;
    private String _localPath;
    /**
     * Written by cancel on another thread and read in the loop of run, hence volatile.
     */
    private volatile boolean _isCancel;
    private SDownloadTaskListener _listener;
    /**
     * url.hashCode, used only in progress callbacks and logs; tasks with the same url share it.
     */
    private int _taskId;
    /**
     * Set by SDownloadManager before submission; when true, a successful download also fetches the
     * .NMEA file.
     */
    public boolean mstartGpsDownload=false;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_ENOSPC = 2;

    public SDownloadTask(String url, String localPath,
                         SDownloadTaskListener listener) {
        _url = url;
        _localPath = localPath;
        _taskId = url.hashCode();
        _listener = listener;
    }

    public void cancel() {
        _isCancel = true;
    }

    /**
     * Builds the sibling URL from movUrl: e.g. /a/R/B12R.MOV loses its suffix, then its trailing
     * R, /R/ becomes /F/ and F is appended, giving /a/F/B12F.NMEA. Failures are only printed, and
     * the caller learns nothing of them.
     */
    private void readGpsFile(String movUrl, String outPath) {
        String movName = removeSuffix(movUrl);
        if (movName.endsWith("R")) {
            movName = movName.substring(0, movName.length() - 1);
            movName = movName.replace("/R/", "/F/");
            movName += "F";
        }
        String tempUrlString = movName + ".NMEA";
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            URL url = new URL(HostSetting.url(tempUrlString));
            inStream = ((HttpURLConnection) url.openConnection())
                    .getInputStream();
            outStream = new FileOutputStream(outPath);
            byte[] buffer = new byte[2048];
            int length = 0;
            // read from resource until the end
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                // after copied, close the streams.
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String removeSuffix(String movUrl) {
        // Cuts at the last dot, e.g. x/A.B.MOV gives x/A.B; with no dot the string is returned as
        // is.
        int suffixIndex = movUrl.lastIndexOf(".");
        if (suffixIndex == -1)
            return movUrl;
        return movUrl.substring(0, suffixIndex);
    }

    @Override
    public void run() {
        int errorCode = 0;
        SDownloadTaskListener finishListener = _listener;
        if (finishListener != null) {
            finishListener.onStartDownload();
        }
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        int responseCode = 0;
        long _total = 0;
        // Bytes go to this temporary name and reach finalPath only through the rename after all
        // checks pass.
        File tempFile = new File(_localPath + ".mp4");
        try {
            URL url = new URL(HostSetting.url(_url));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);

            // Any non-200 reply skips the body, and finally deletes the file and reports
            // ERROR_UNKNOWN.
            responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                _total = conn.getContentLength();

                // getContentLength gives -1 when the length is unknown or too large for an int. In
                // that case the header is parsed as a long, and -1 (unknown) is kept if it is missing
                // or unreadable.
                if (_total == -1) {
                    try {
                        _total = Long.parseLong(conn.getHeaderField("Content-Length"));
                    } catch (Exception e) {
                        _total=-1;
                    }

                }

                String mDefaultPath="MyGEKOgearCAR/fun";
                String mPath=FileUtils.getSdPath(mDefaultPath);
                LogEx.logD("SDownloadTask"+ "=====   _sdPath="+ mPath+"   _localPath="+_localPath);
                // With >=, a body exactly as large as the free space is refused; an unknown length
                // of -1 passes whenever the free size is non-negative.
                if (_total >= FileUtils.getFreeSize(mPath)) {
                    // No body is read; with a positive _total the missing file fails the length
                    // check in finally, which deletes it and reports ENOSPC.
                    errorCode = ERROR_ENOSPC;
                } else {
                    inputStream = conn.getInputStream();
                    fos = new FileOutputStream(tempFile);
                    int len = 0;
                    long readTotal = 0;
                    int progress = 0;
                    // 2048 * 1024 = 2,097,152 bytes per read.
                    byte[] buf = new byte[2048 * 1024];
                    float mTotalF=_total;
                    while ((len = inputStream.read(buf)) > 0) {
                        // Checked after each read, so the chunk read after cancel is not written;
                        // the short file then fails the length check and is deleted.
                        if (_isCancel) {
                            break;
                        }
                        fos.write(buf, 0, len);
                        readTotal += len;
                        float mCurrentF=readTotal;
                        // E.g. 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25; with _total
                        // unknown, progress stays 0.
                        progress = _total > 0 ? Math.round((mCurrentF * 1.0f / mTotalF) * 100) : 0;
                        if (_listener != null) {
                            _listener.onProgress(_taskId, progress, readTotal,
                                    _total, false);
                        }
                    }
                    // With the length unknown, a body read to its end is the whole file.
                    if (_total == -1 && !_isCancel) {
                        _total = readTotal;
                    }
                    if (_listener != null) {
                        _listener.onProgress(_taskId, progress, readTotal, _total,
                                true);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an IO error, becomes ERROR_UNKNOWN.
            errorCode = ERROR_UNKNOWN;
            e.printStackTrace();
            LogEx.logD( "SDownloadTask"+ "=====_taskId:" + _taskId + " || Exception:"
                    + e.toString());
            Log.i("SDownloadTask", "_taskId:" + _taskId + " || Exception:"
                    + e.toString());
        } finally {
            // Streams are closed and the connection dropped before the file length is compared or
            // the file renamed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // The file is kept only after a 200 reply and if its length equals _total. Otherwise it
            // is deleted, errorCode is made nonzero, and the listener gets a null path.
            if (responseCode != HttpURLConnection.HTTP_OK || tempFile.length() != _total) {
                tempFile.delete();
                // A code already set, such as ERROR_ENOSPC, is kept.
                if (errorCode == 0) {
                    errorCode = ERROR_UNKNOWN;
                }
                Log.i("SDownloadTask",
                        "_taskId:" + _taskId + " || 文件长度不一样，删除 url："
                                + _localPath + ".mp4");
                if (finishListener != null) {
                    finishListener.onFinishDownload(null, errorCode);
                }
            } else {
                String finalPath= StrUtils.replaceMOV(_localPath);
                if(mstartGpsDownload){
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The .NMEA file is fetched on this worker before the rename and the
                        // finish call; its failures don't change errorCode.
                        File mGpsCacheFile= FileUtils.getGpsCacheFile(finalPath);
                        readGpsFile(_url,mGpsCacheFile.getAbsolutePath());
                    }
                }
                tempFile.renameTo(new File(finalPath));
                if (finishListener != null) {
                    finishListener.onFinishDownload(finalPath, errorCode);
                }
                String[] paths=new String[1];
                paths[0]=finalPath;
                // Media scanning is requested for finalPath with no MIME type and no callback.
                MediaScannerConnection.scanFile(UIUtils.getContext(),paths, null, null);
            }
        }
    }




}
