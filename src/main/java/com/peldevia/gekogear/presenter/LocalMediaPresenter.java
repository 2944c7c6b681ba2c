/*
 * Builds the sorted list of local photos or videos to show, filtered by the media type the view
 * asks for. getLocalMedia lists the storage directory directly. getLocalMedia2 asks a
 * MediaRepository for the videos and images in the same directory and also keeps each item's
 * content Uri. Both derive a display time from the file name and fall back to the file's own date
 * when the name does not parse. They then keep only files matching the type, sort them and pass
 * them to the view. Nothing happens once the view is null.
 */
package com.peldevia.gekogear.presenter;

import android.content.Context;

import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.mstart8629.MediaRepository;
import com.peldevia.gekogear.presenter.impl.LocalMediaView;
import com.peldevia.gekogear.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalMediaPresenter {
    private LocalMediaView mLocalMediaView;
    /**
     * sdf parses the time embedded in a file name and sdf1 formats it for display; every call
     * shares both.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

    public LocalMediaPresenter(LocalMediaView view) {
        mLocalMediaView = view;
    }

    public void getLocalMedia() {
        if (mLocalMediaView == null) {
            return;
        }

        String path = FileUtils.getSdPath("MyGEKOgearCAR/fun");
        File dir = new File(path);
        List<FileBean> fileList = new ArrayList<>();
        // listFiles returns null if the directory is missing or unreadable; the view then gets an
        // empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The name is lowercased once so the prefix, extension and "eve" checks ignore
                // case; the bean still stores the name as found.
                String fileName = f.getName().toLowerCase();
                FileBean fb = new FileBean();
                fb.setFpath(f.getAbsolutePath());
                fb.setName(f.getName());
                fb.setSize(String.valueOf(f.length()));
                try {
                    // Names starting with "file" carry the date after the four-letter prefix, e.g.
                    // fileYYMMDD-hhmmss.mp4 becomes 20YYMMDD_hhmmss and is shown as MM-dd-20YY
                    // HH:mm:ss.
                    if (fileName.toLowerCase().startsWith("file")) {
                        String d1 = null;
                        String t1 = null;
                        String nowT = null;
                        String[] split = fileName.split("-");
                        if (split.length >= 2) {
                            // substring(4, 10) throws if the first segment is shorter than ten
                            // characters; the catch below then uses the modified time.
                            d1 = "20" + split[0].substring(4, 10);
                            t1 = split[1].substring(0, 6);
                            nowT = d1 + "_" + t1;
                            Date d = sdf.parse(nowT);
                            fb.setTime(sdf1.format(d));
                        } else {
                            // A name with no hyphen has no time part, so the file's last modified
                            // time is shown.
                            fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.lastModified()));
                        }
                    } else {
                        String nowT = null;
                        // Other names are read as date_time, e.g. 20230101_120000_x.mp4 gives
                        // 20230101_120000, shown as 01-01-2023 12:00:00. parse ignores text after
                        // the time, so 20230101_120000.mp4 also works.
                        String[] split = fileName.split("_");
                        if (split.length >= 2) {
                            nowT = split[0] + "_" + split[1];
                            Date d = sdf.parse(nowT);
                            fb.setTime(sdf1.format(d));
                        } else {
                            fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.lastModified()));
                        }
                    }
                } catch (Exception e) {
                    // Any parse or substring failure falls back to the last modified time, so
                    // every kept file has a time.
                    fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.lastModified()));
                    e.printStackTrace();
                }
                //normal && .mp4/.mov
                if (mLocalMediaView.showMediaType() == 1 && (fileName.endsWith(".mp4") || fileName.endsWith(".mov")) && !fileName.contains("eve")) {
                    fb.setType(1);
                    fileList.add(fb);
                } else if (mLocalMediaView.showMediaType() == 2 && (fileName.endsWith(".mp4") || fileName.endsWith(".mov")) && fileName.contains("eve")) {
                    // event && .mp4/.mov
                    fb.setType(1);
                    fileList.add(fb);
                } else if (mLocalMediaView.showMediaType() == 3 && fileName.endsWith(".jpg")) {
                    fb.setType(0);
                    fileList.add(fb);
                }
            }
        }
        // The order comes from FileBean's own comparison.
        Collections.sort(fileList);

        mLocalMediaView.onShowMedia(fileList);
    }

    /**
     * Same flow as getLocalMedia, but the items come from MediaRepository with videos first. The
     * fallback time is the item's date instead of the file's modified time.
     */
    public void getLocalMedia2(Context context) {
        if (mLocalMediaView == null) {
            return;
        }

        String path = FileUtils.getSdPath("MyGEKOgearCAR/fun");
        List<FileBean> fileList = new ArrayList<>();

        MediaRepository mediaRepository = new MediaRepository(context);
        List<MediaRepository.MediaItem> videos = mediaRepository.getVideos(path);
        List<MediaRepository.MediaItem> images = mediaRepository.getImages(path);
        List<MediaRepository.MediaItem> files = new ArrayList<>();
        files.addAll(videos);
        files.addAll(images);

        // An empty result skips the loop, and the view receives an empty list.
        if (files.size() > 0) {
            for (MediaRepository.MediaItem f : files) {
                String fileName = f.getName().toLowerCase();
                FileBean fb = new FileBean();
                fb.setFpath(f.getPath());
                fb.setName(f.getName());
                fb.setSize(String.valueOf(f.getLength()));
                // The content Uri is kept in addition to the path.
                fb.setFileUri(f.getUri());
                try {
                    if (fileName.toLowerCase().startsWith("file")) {
                        String d1 = null;
                        String t1 = null;
                        String nowT = null;
                        String[] split = fileName.split("-");
                        if (split.length >= 2) {
                            d1 = "20" + split[0].substring(4, 10);
                            t1 = split[1].substring(0, 6);
                            nowT = d1 + "_" + t1;
                            Date d = sdf.parse(nowT);
                            fb.setTime(sdf1.format(d));
                        } else {
                            fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.getDate()));
                        }
                    } else {
                        String nowT = null;
                        String[] split = fileName.split("_");
                        if (split.length >= 2) {
                            nowT = split[0] + "_" + split[1];
                            Date d = sdf.parse(nowT);
                            fb.setTime(sdf1.format(d));
                        } else {
                            fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.getDate()));
                        }
                    }
                } catch (Exception e) {
                    fb.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(f.getDate()));
                    e.printStackTrace();
                }
                //normal && .mp4/.mov
                if (mLocalMediaView.showMediaType() == 1 && (fileName.endsWith(".mp4") || fileName.endsWith(".mov")) && !fileName.contains("eve")) {
                    fb.setType(1);
                    fileList.add(fb);
                } else if (mLocalMediaView.showMediaType() == 2 && (fileName.endsWith(".mp4") || fileName.endsWith(".mov")) && fileName.contains("eve")) {
                    // event && .mp4/.mov
                    fb.setType(1);
                    fileList.add(fb);
                } else if (mLocalMediaView.showMediaType() == 3 && (fileName.endsWith(".jpg"))) {
                    fb.setType(0);
                    fileList.add(fb);
                }
            }
        }
        Collections.sort(fileList);

        mLocalMediaView.onShowMedia(fileList);
    }
}
