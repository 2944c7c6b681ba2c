/*
 * File helpers for size formatting, stream opening and closing, existence checks, copying and
 * deleting, free-space queries, and building folders under the public DCIM directory and the app
 * cache. Most methods absorb failures and signal them through a null, false or empty return rather
 * than throwing. Several create missing directories as a side effect of building a path.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.peldevia.gekogear.app.DriveApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

public class FileUtils {

    /**
     * 关闭数据流
     * @param closeable  Closeable
     */
    public static void closeStream(Closeable closeable) {
        // Any exception from close is printed and swallowed, and null is ignored, so this suits a
        // finally block.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String parseFileSize(long size) {
        // Uses the platform formatter, whose units and number style follow the context, unlike
        // FormetFileSize, which always divides by 1024.
        return Formatter.formatFileSize(UIUtils.getContext(), size);
    }
    /**
     * 判断文件是否存在
     * @param filePath  文件路径
     * @return 存在返回true,否则返回false
     */
    public static  boolean fileExists(String filePath){
        if (TextUtils.isEmpty(filePath))return false;
        File file = new File(filePath);
        return file.exists();
    }
    public static String FormetFileSize(long fileS) {
        // 转换文件大小
        String fileSizeString = "";
        // #.00 always prints two decimals: 1536 gives 1.50KB, 512 gives 512.00B, and 3221225472
        // gives 3.00GB.
        DecimalFormat df = new DecimalFormat("#.00");

        // Zero gets its own short form; negative sizes fall into the next branch, so -5 gives
        // -5.00B.
        if (fileS == 0) {

            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }

        return fileSizeString;
    }
    public static InputStream path2InputStream(String url) {
        InputStream inputStream = null;
        boolean isExists = fileExists(url);
        // Returns null for an empty or missing path and also when opening fails; a returned stream
        // belongs to the caller, who can close it with closeStream.
        if (!isExists) return inputStream;
        try {
            inputStream = new FileInputStream(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
    public static String getSdPath(String streamCamera) {
        // Builds a folder under the shared DCIM directory, creating it and its parents when
        // missing.
        File localFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(localFile,streamCamera);

        if (!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

	public static String getGpsCachePath() {
        // The same gps folder inside the app cache that getGpsCacheFile uses, created on demand.
        File cacheDir = DriveApp.getContext().getCacheDir();
        File gpsCacheDir = new File(cacheDir, "gps");
        if(!gpsCacheDir.exists()) {
            gpsCacheDir.mkdirs();
        }
        return gpsCacheDir.getAbsolutePath();
    }

    public static File getGpsCacheFile(String path) {
        // Only the part after the last slash is kept, so /DCIM/cam/a.MP4 becomes a.MP4; a name
        // with no slash is used as it is.
        int index = path.lastIndexOf("/");
        if(index != -1) {
            path = path.substring(index + 1);
        }
        File cacheDir = DriveApp.getContext().getCacheDir();
        File gpsCacheDir = new File(cacheDir, "gps");
        if(!gpsCacheDir.exists()) {
            gpsCacheDir.mkdirs();
        }
        // The NMEA suffix is applied to the bare name, so two source paths with the same final
        // name map to one cache file.
        path = StrUtils.replacePathSuffix(path, "NMEA");
        return new File(gpsCacheDir, path);
    }

    /**
     * 获取目录所在存储上的剩余空间
     * @param directory 目录
     * @return size bytes
     */
    public static long getFreeSize(String directory) {
        StatFs statFs  =  new StatFs(directory);
        // Both counts are widened to long before multiplying, so 4096-byte blocks times 1,000,000
        // free blocks gives 4,096,000,000 without int overflow. StatFs throws
        // IllegalArgumentException for a path it cannot read.
        long blockSize  =  statFs.getBlockSize();
        long freeBlocks  =  statFs.getAvailableBlocks();
        return blockSize  *  freeBlocks;
    }

    public static void delete(String path) {
        File file = new File(path);
        if(file.exists()) {
            // The result of delete is ignored, so a failed delete, such as on a non-empty
            // directory, goes unreported.
            file.delete();
        }
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)){
            return "";
        }
        // The slash stays in the result and every mp4 is replaced, so dir/mp4clip.mp4 gives
        // /MOVclip.MOV. A url with no slash makes lastIndexOf return -1 and substring throw.
        String mov = url.substring(url.lastIndexOf("/"), url.length());
        return mov.replace("mp4","MOV");
    }

    /**
     * 从glide缓存里获取合适宽高的图
     */
    public static String getGlideImg(Context context,String url) {
        // downloadOnly(100, 100) asks Glide for the cached file for that target size and returns a
        // future; get() below blocks until it is ready.
        FutureTarget<File> futureTarget =
                Glide.with(context)
                        .load(url)
                        .downloadOnly(100, 100);
        try {
            File cacheFile = futureTarget.get();//这一步必须要在子线程中进行
            return cacheFile.getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached when the wait is interrupted or the load fails.
        return null;
    }


    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            String parentPath = newFile.getParent();
            File parentFile = new File(parentPath);
            if (!parentFile.exists()){
                parentFile.mkdirs();
            }
            // createNewFile leaves an existing target untouched, and FileOutputStream then
            // truncates it, so an older file at newPath is overwritten.
            newFile.createNewFile();
            if (oldFile.exists()) {
                // try-with-resources closes both streams even when a read or write throws; that
                // exception then reaches the outer catch and false is returned.
                try (InputStream inStream = new FileInputStream(oldFile);
                     FileOutputStream fs = new FileOutputStream(newFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ( (length  = inStream.read(buffer)) != -1){
                        fs.write(buffer,0,length);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
