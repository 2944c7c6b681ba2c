/*
 * Shows one help picture, either the install guide or the usage guide, chosen by the EXTRA_TYPE
 * extra. The picture language starts from the device locale, and a popup can switch it to en, zh
 * or th. Each request fills a URL template, downloads the image to a file through Glide, and shows
 * it in a zoomable SubsamplingScaleImageView. A progress bar stays visible until loading succeeds
 * or fails.
 */
package com.peldevia.gekogear.ui.activity;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.peldevia.gekogear.R;
import com.peldevia.gekogear.utils.DUtils;
import com.peldevia.gekogear.utils.DisplayUtils;
import com.peldevia.gekogear.utils.HostSetting;

import java.io.File;
import java.util.Locale;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key; value 1 selects the usage guide, and any other value, including the
     * default 0, selects the install guide.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    TextView mTitleTv;

    SubsamplingScaleImageView mPhotoView;

    ProgressBar mProgressBar;

    ImageView mChangeIv;

    private Unbinder mUnbinder;

    private PopupWindow mPopupWindow;

    private int mShowType;//0 安装 1使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        DisplayUtils.setStatusBar(this, getResources().getColor(R.color.title_bar_background));

        mUnbinder = ButterKnife.bind(this);

        mShowType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        // The title follows the same rule as showPic: only 1 means usage.
        mTitleTv.setText(mShowType == 1 ? R.string.use_guide : R.string.install_guide);

        // These two buttons are wired here through findViewById rather than by the view binding,
        // and both land in onClick below.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_change).setOnClickListener(this);

        // Switches the image view to a custom minimum scale; no custom minimum value is set in
        // this file.
        mPhotoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);

        // getLanguage returns only the language part, e.g. "zh" for a Chinese locale in any
        // region. Languages other than Chinese or Thai fall back to "en".
        String locale = Locale.getDefault().getLanguage();
        String lang = "en";
        if (TextUtils.equals(locale, "zh") || TextUtils.equals(locale, "zh-tw") ||
                TextUtils.equals(locale, "zh-hk") || TextUtils.equals(locale, "zh-cn") ||
                TextUtils.equals(locale, "zh-mo"))
        {
            lang = "zh";
        }
        else if (TextUtils.equals(locale, "th"))
        {
            lang = "th";
        }

        showPic(lang);
    }


    /**
     * Shows the spinner, then fills {lang} in the template chosen by mShowType. For example, type
     * 0 with "th" asks for the install picture in Thai.
     */
    private void showPic(String lang) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (mShowType == 1)
        {
            String url = "http://v.camera.example/FAQ/M30-manual-{lang}.png";
            url = url.replace("{lang}", lang);
            loadPic(url);
        }
        else
        {
            String url = "http://v.camera.example/FAQ/M30-install-{lang}.png";
            url = url.replace("{lang}", lang);
            loadPic(url);
        }
    }

    /**
     * Downloads the picture (through the address setting) into Glide's cache and shows the file; the spinner
     * stops either way.
     */
    private void loadPic(String url) {
        Glide.with(this).load(HostSetting.url(url)).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                mProgressBar.setVisibility(View.GONE);
                mPhotoView.setImage(ImageSource.uri(Uri.fromFile(resource)));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The popup is built once and reused. Tapping the change icon while it is showing dismisses it
     * instead of showing it again.
     */
    private void showPopup() {
        if (mPopupWindow == null)
        {
            View view = LayoutInflater.from(this).inflate(R.layout.view_popup_change, null);
            view.findViewById(R.id.en).setOnClickListener(this);
            view.findViewById(R.id.th).setOnClickListener(this);
            view.findViewById(R.id.zh).setOnClickListener(this);

            // The 90 by 120 dp size is converted to pixels for the PopupWindow constructor.
            mPopupWindow = new PopupWindow(view, DUtils.dip2Px(this, 90), DUtils.dip2Px(this, 120));
            mPopupWindow.setOutsideTouchable(true);
        }

        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
        else
        {
            mPopupWindow.showAsDropDown(mChangeIv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_change: //切换语言按钮
                showPopup();
                break;
            // These ids exist only inside the popup view, so mPopupWindow is already built
            // whenever one of them is clicked.
            case R.id.en:
                mPopupWindow.dismiss();
                showPic("en");
                break;
            case R.id.zh:
                mPopupWindow.dismiss();
                showPic("zh");
                break;
            case R.id.th:
                mPopupWindow.dismiss();
                showPic("th");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An open popup is dismissed before the activity goes away so its window is not left
        // attached.
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }

        super.onDestroy();

        mUnbinder.unbind();
    }

}
