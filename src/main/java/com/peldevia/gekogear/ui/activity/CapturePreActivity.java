/*
 * Previews the camera's capture image and lets the user save it or share it. On a worker thread,
 * onCreate deletes whatever file FileUtils.getGlideImg returns for the URL, then loads the URL
 * into the ImageView with Glide's memory and disk caches bypassed. onCreate also fixes a
 * timestamped target path under DCIM. Saving (the download button) and sharing (a menu item) both
 * copy the file from getGlideImg to that path on a worker thread, then post a message that
 * mHandler acts on in the main thread. onDestroy deletes the copy unless the user saved it.
 */
package com.peldevia.gekogear.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.HostSetting;
import com.peldevia.gekogear.utils.IntentUtils;
import com.peldevia.gekogear.utils.StrUtils;
import com.peldevia.gekogear.utils.ToastTool;

import java.io.File;

public class CapturePreActivity extends AppCompatActivity {

    private static final String TAG = CapturePreActivity.class.getSimpleName();

    /**
     * The same string serves as the Glide load source and as the lookup key passed to
     * FileUtils.getGlideImg.
     */
    public static final String URL = HostSetting.url("http://192.168.1.254/?custom=1&cmd=2018");

    /**
     * The what codes saveImg posts, which tell mHandler whether to open sharing or confirm a save.
     */
    private static final int MSG_SHARE = 0x01;
    private static final int MSG_DOWNLOAD = 0x02;
    @BindView(R.id.iv)
    ImageView mImageView;
    @BindView(cn.renvofen.acumen.R.id.toolbar)
    Toolbar mToolbar;
    private String mNewPath;
    /**
     * Set when the user saves; onDestroy keeps the copied file only when this is true.
     */
    private boolean isDownload = false;
    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_pre);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));
        mUnbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CapturePreActivity.this.onBackPressed();

            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String old = FileUtils.getGlideImg(CapturePreActivity.this, URL);
                // If no path comes back, the thread ends here and the image is never loaded into
                // the view.
                if (TextUtils.isEmpty(old)) return;
                File oldF = new File(old);
                if (oldF.exists()) {
                    oldF.delete();
                }
                // Glide's into must be called on the main thread, so the load is posted back to
                // it.
                CapturePreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(CapturePreActivity.this)
                                .load(URL).skipMemoryCache(true)//跳过内存缓存
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(mImageView);
                    }
                });

            }
        }).start();

        // Computed once, so every save or share on this screen uses one file name.
        mNewPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "SJCAMCAR" + File.separator + "Capture-" + StrUtils.formatTime(System.currentTimeMillis()) + ".jpg";

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item starts a share, and the event is always consumed.
        share();
        return true;
    }

    public void onClick(View view) {
        saveImg(MSG_DOWNLOAD);
        // Set right after the copy thread starts, before the copy has finished.
        isDownload = true;
    }

    private void share() {
        saveImg(MSG_SHARE);
    }

    private void saveImg(final int msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String old = FileUtils.getGlideImg(CapturePreActivity.this, URL);
                if (TextUtils.isEmpty(old)) return;

                // An existing file is not copied again, so a second save or share reuses the first
                // copy. The media-scan broadcast follows only a fresh copy.
                if (!new File(mNewPath).exists()) {
                    FileUtils.copyFile(old, mNewPath);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(mNewPath));
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
                // Posted even when no copy was made, as long as getGlideImg returned a path.
                mHandler.sendEmptyMessage(msg);

            }
        }).start();

    }


    /**
     * Created with the default constructor during field initialization on the main thread, so
     * handleMessage runs there even though saveImg posts from worker threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHARE:
                    IntentUtils.share(CapturePreActivity.this, 0, mNewPath);
                    break;
                case MSG_DOWNLOAD:
                    ToastTool.showShort(CapturePreActivity.this, R.string.the_picture_has_been_saved_to_the_phone_album);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A copy made only for sharing is deleted here; a copy the user saved stays.
        if (!isDownload) {
            File newFile = new File(mNewPath);
            if (newFile.exists()) {
                newFile.delete();
            }
        }
        mUnbinder.unbind();
        super.onDestroy();
    }
}
