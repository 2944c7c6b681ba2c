/*
 * Hosts the app's three main pages in a ViewPager kept in step with a custom tab bar: camera
 * connection, album and preferences. It also relays UI actions over the event bus. onCreate binds
 * views, registers on the bus, builds the pager, asks for storage and location permissions, starts
 * Wi-Fi listening and creates the presenter. Each network status other than -1 then runs a
 * firmware update check and a camera parameter check. Events tagged 2 and 3 show or hide the media
 * operation bar. A back press closes that bar, or returns to the first page, or exits on a second
 * press within two seconds.
 */
package com.peldevia.gekogear.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.camera.CameraParamPresenter;
import com.peldevia.gekogear.helper.WifiStateHelper;
import com.peldevia.gekogear.interfaces.WifiStateChangeListener;
import com.peldevia.gekogear.model.MessageEvent;
import com.peldevia.gekogear.presenter.MainPresenter;
import com.peldevia.gekogear.presenter.impl.MainView;
import com.peldevia.gekogear.ui.FrgPagerAdapter;
import com.peldevia.gekogear.ui.camera.SCamera;
import com.peldevia.gekogear.ui.fragment.AlbumFragment;
import com.peldevia.gekogear.ui.fragment.CamConnFragment;
import com.peldevia.gekogear.ui.fragment.PreferenceFragment;
import com.peldevia.gekogear.ui.widget.CustomTabWidget;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.EventBusUtils;
import com.peldevia.gekogear.utils.LogEx;
import com.peldevia.gekogear.utils.MLog;
import com.peldevia.gekogear.utils.ToastTool;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements CustomTabWidget.OnTabSelectListener, WifiStateChangeListener, MainView{
    CustomTabWidget mTabGround;
    ViewPager mViewPager;
    View mMediaOperate;
    View mDownloadView;
    private FrgPagerAdapter mPagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private long mOldExitTime;

    private WifiStateHelper mWifiStateHelper;
    private MainPresenter mMainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ButterKnife.bind fills mTabGround, mViewPager, mMediaOperate and mDownloadView through
        // MainActivity_ViewBinding, so it must run before any of them is used below.
        ButterKnife.bind(this);
        // Registration lets onMessageEvent receive bus events; onDestroy unregisters, so the bus
        // does not keep a destroyed activity.
        EventBusUtils.register(this);
        DisplayUtils.setStatusBar(this,getResources().getColor(R.color.background_update));
        mTabGround.setOnTabSelectListener(this);

        mTabGround.setCurrentTabPost(0);
        // fragments is a new empty list on every instance, so this branch always runs and the
        // three pages are created afresh; the get(0), get(1) and get(2) calls below rely on
        // exactly these three entries.
        if (savedInstanceState == null || fragments.isEmpty()) {
            fragments.add(new CamConnFragment());
            fragments.add(new AlbumFragment());
            fragments.add(new PreferenceFragment());
        }
        mPagerAdapter = new FrgPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(fragments.get(0));
        mPagerAdapter.addFragment(fragments.get(1));
        mPagerAdapter.addFragment(fragments.get(2));
        mViewPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not tear
        // fragments down and rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        getPermission();
        mWifiStateHelper = new WifiStateHelper(this,this);
        // Listening lasts until onDestroy calls stopListen.
        mWifiStateHelper.startListen();
        initEvent();
        // The presenter reports each network change to onNetWorkStatus, which runs both checks.
        checkFirmware();
    }

    /**
     * Creates the presenter at most once, with the activity as both context and MainView;
     * onNetWorkStatus and onDestroy use this single instance.
     */
    private void checkFirmware() {
        if (mMainPresenter == null) {
            mMainPresenter = new MainPresenter(this,this);
        }
    }

    /**
     * Runs the parameter check only when SCamera.isConnection returns false for this context;
     * otherwise it does nothing.
     */
    private void checkParam() {
        if (!SCamera.isConnection(this)) {
            Log.d("1231453453", "checkParam:  -------------- hhhh");
            CameraParamPresenter manager = new CameraParamPresenter(this);
            manager.checkParams();
        }
    }

    /**
     * 动态获取相应权限
     */
    private void getPermission() {
        // Asks with request code 100 for storage write and fine location; when a rationale is due
        // the library's default dialog is shown, a grant only logs, and a denial is ignored.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里使用AndPermission默认的RationaleDialog。
                        AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 权限申请成功回调。
                        MLog.log("拥有读写存储权限");
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 权限申请失败回调。
                    }
                })
                .start();
    }

    private void initEvent() {
        // Swiping the pager moves the tab highlight, and onTabSelect does the reverse, so tabs and
        // pages stay in step whichever one the user touches.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabGround.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onTabSelect(int position) {
        // Only the first tab changes the status bar colour; the other tabs keep whatever colour is
        // already set.
        if(position ==0)
        DisplayUtils.setStatusBar(this,getResources().getColor(R.color.title_bar_background));
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onNetWorkStatus(int status) {
        // A network came up: both checks skip it when it is the camera's Wi-Fi.
        if (status != -1) {
            // Any status other than -1 runs the firmware update check first and then the parameter
            // check; -1 skips both.
            mMainPresenter.checkFirmwareUpdate();
            checkParam();
        }
    }

    /**
     * MainActivity_ViewBinding wires this to the delete and download buttons; each click is only
     * broadcast, as tag 4 for delete and tag 5 for download, for whichever subscriber acts on it.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                EventBusUtils.post(new MessageEvent(4,null));
                break;
            case R.id.iv_download:
                EventBusUtils.post(new MessageEvent(5,null));
                break;
            default:
                break;
        }
    }
    @Subscribe()
    public void onMessageEvent(MessageEvent event) {
     // event.obj must be a Boolean for tags 2 and 3, since a null or other type throws on the cast
     // or unboxing; tag 3 toggles only the media bar, tag 2 toggles it together with the download
     // button.
     switch (event.tag) {
        case 3:
            mMediaOperate.setVisibility(((Boolean) event.obj) ? View.VISIBLE : View.GONE);
            break;
         case 2:
             mMediaOperate.setVisibility(((Boolean) event.obj) ? View.VISIBLE : View.GONE);
             mDownloadView.setVisibility(((Boolean) event.obj) ? View.VISIBLE : View.GONE);
             break;
        default:
            break;
     }
    }

    /**
     * True only when the pager shows page 0.
     */
    public boolean isFristPage() {
        boolean result = false;
        if (mViewPager.getCurrentItem() == 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // With the media bar visible, the press only posts tags 3 and 2 with false; onMessageEvent
        // here receives them and hides the bar and the download button, and other subscribers may
        // react as well.
        if (mMediaOperate.isShown()) {
            EventBusUtils.post(new MessageEvent(3,false));
            EventBusUtils.post(new MessageEvent(2,false));
            return;
        }
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(0);
                return;
        }
        // Exit needs two presses within 2000 ms: with mOldExitTime 0, a press at 10000 ms gives
        // 10000 and shows the tip, and a press at 11500 ms gives 1500 and exits; a zero or
        // negative gap also shows the tip.
        long leftTime = System.currentTimeMillis() - mOldExitTime;
        if (leftTime > 0 && leftTime < 2000) {
            super.onBackPressed();
        } else {
            ToastTool.showShort(this, getString(R.string.exittip));
        }
        // Updated on every press that reaches here, including the one that exits.
        mOldExitTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        mWifiStateHelper.stopListen();
        if (mMainPresenter != null) {
            mMainPresenter.release();
        }
    }

    /**
     * MainView callbacks are broadcast as tag 16 for disconnect and tag 17 for connect, so any bus
     * subscriber can follow the state.
     */
    @Override
    public void disconnect() {
        EventBusUtils.post(new MessageEvent(16,null));
    }

    @Override
    public void connect() {
        EventBusUtils.post(new MessageEvent(17,null));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only logs; no extra state is written to either bundle.
        super.onSaveInstanceState(outState, outPersistentState);
        LogEx.logD("MainActivity  onSaveInstanceState");
    }
}
