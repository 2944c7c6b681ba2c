/*
 * Pages through local media files in a ViewPager, starting at the position and media type given in
 * the intent extras. The file list arrives through LocalMediaPresenter calling onShowMedia, with
 * showMediaType supplying the requested type. mCurrentPosition follows page changes, and delete
 * and share both act on the file at that index. Deleting removes the media file and its GPS file
 * and drops the entry from the list. It then posts event 8 with the file path, and finishes when
 * no files remain. Below Android R it deletes by path; from R onward it deletes through
 * MediaStorage by content URI, using an asynchronous callback.
 */
package com.peldevia.gekogear.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.altavan.driverecorder.gpsparser.GPSModel;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.model.FileBean;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.mstart.dv.MStartDv;
import com.peldevia.gekogear.mstart8629.MediaStorage;
import com.peldevia.gekogear.presenter.LocalMediaPresenter;
import com.peldevia.gekogear.presenter.impl.LocalMediaView;
import com.peldevia.gekogear.ui.adapter.LocalMediaPreViewAdapter;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.FileUtils;
import com.peldevia.gekogear.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LocalMediaPreViewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, LocalMediaView {

    /**
     * Senders must use this constant, since the key string is matched exactly.
     */
    public static final String EXTRA_CURRENT_POSITION = "extra_current_positoin";

    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";

    TextView mTitleTv;

    ViewPager mViewPager;

    private Unbinder mUnbinder;

    private LocalMediaPresenter mLocalMediaPresenter;

    /**
     * Filled only by onShowMedia and shrunk by delete; the adapter receives it at construction.
     */
    private List<FileBean> mDatas = new ArrayList<>();

    private LocalMediaPreViewAdapter mAdapter;

    /**
     * Index of the page on screen. It starts from the extra and is then set by onPageSelected.
     * delete and share use it to index mDatas.
     */
    private int mCurrentPosition;

    private int mMediaType;

    public static GPSModel[] gpsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_media_pre_view);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));

        mCurrentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        // Returned through showMediaType so the presenter knows which kind of media to load.
        mMediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, 0);

        // Binding has to happen before the pager and title are used below.
        mUnbinder = ButterKnife.bind(this);

        mAdapter = new LocalMediaPreViewAdapter(this, mDatas);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);

        mLocalMediaPresenter = new LocalMediaPresenter(this);
        // The presenter receives this activity as its LocalMediaView and reports results through
        // onShowMedia.
        mLocalMediaPresenter.getLocalMedia2(this);

        mViewPager.setCurrentItem(mCurrentPosition);

    }

    /**
     * Reached through the debouncing listeners that the view binding attaches to the back, delete
     * and share icons.
     */
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_delete:
                delete();
                break;
            case R.id.iv_share:
                share();
                break;
            default:
                break;
        }
    }

    private void delete() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.isDelete);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Below Android R the file is deleted by its path; from R onward it goes through
                // MediaStorage using the file's content URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    FileBean fileBean = mDatas.get(mCurrentPosition);
                    FileUtils.delete(fileBean.getFpath());
                    // MStartDv.getGpsPath derives the companion GPS file path from the media path,
                    // and that file is removed too.
                    FileUtils.delete(MStartDv.getGpsPath(fileBean.getFpath()));

                    mDatas.remove(mCurrentPosition);
                    mAdapter.notifyDataSetChanged();
                    // The title is recomputed from the pager's current item over the reduced
                    // count.
                    mTitleTv.setText((mViewPager.getCurrentItem() + 1) + "/" + mDatas.size());
                    // Tag 8 carries the removed file's path.
                    EventBusUtils.post(new MessageEvent(8, fileBean.getFpath()));

                    if(mDatas.size() == 0){
                        finish();
                    }
                } else {
                    FileBean mediaInfo = mDatas.get(mCurrentPosition);
                    List<Uri> uriList = new ArrayList<>();
                    // If the entry has no content URI, nothing is deleted and the dialog simply
                    // closes.
                    if(mediaInfo.getFileUri() != null){
                        uriList.add(mediaInfo.getFileUri());
                        MediaStorage.INSTANCE.deleteMediaFilesByUri(LocalMediaPreViewActivity.this,uriList, new Function1<Boolean,Unit>() {
                            @Override
                            public Unit invoke(Boolean success) {
                                // On failure the callback leaves the list and title unchanged. The
                                // null return satisfies the Kotlin Function1<Boolean, Unit>
                                // signature.
                                if (success) {
                                    FileUtils.delete(MStartDv.getGpsPath(mediaInfo.getFpath()));
                                    mDatas.remove(mCurrentPosition);
                                    mAdapter.notifyDataSetChanged();
                                    mTitleTv.setText((mViewPager.getCurrentItem() + 1) + "/" + mDatas.size());
                                    // Posts the same tag-8 event as the pre-R path, so listeners
                                    // see one event for either deletion route.
                                    EventBusUtils.post(new MessageEvent(8, mediaInfo.getFpath()));
                                    if (mDatas.size() == 0){
                                        finish();
                                    }
                                }
                                return null;
                            }
                        });

                    }
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    private void share() {
        FileBean fileBean = mDatas.get(mCurrentPosition);

        // Shares the current file by its path, and passes its type to IntentUtils.
        IntentUtils.share(this, fileBean.getType(), fileBean.getFpath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUnbinder.unbind();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Pages are 0-based and the title is 1-based: index 0 of 5 files shows "1/5".
        mTitleTv.setText((index + 1) + "/" + mDatas.size());

        mCurrentPosition = index;
    }

    @Override
    public int showMediaType() {
        return mMediaType;
    }

    @Override
    public void onShowMedia(List<FileBean> fileBeans) {
        // The title uses the starting position over the new count, and the files are appended to
        // whatever mDatas already holds.
        mTitleTv.setText((mCurrentPosition + 1) + "/" + fileBeans.size());
        mDatas.addAll(fileBeans);
        mAdapter.notifyDataSetChanged();
    }

}
