/*
 * Shows one of two bundled PDF manuals inside a WebView, choosing the file and the title from the
 * "type" intent extra. onCreate calls getData before initView because initView branches on the
 * type that getData reads.
 */
package com.peldevia.gekogear.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.utils.DisplayUtils;

public class UserGuideActivity extends BaseActivity {

    private String fileName;
    private int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        DisplayUtils.setStatusBar(UserGuideActivity.this,getResources().getColor(R.color.title_bar_background));
        getData();
        initView();
    }

    private void initView() {
        // A type of 0, which is also the default when the extra is absent, picks the quick guide;
        // any other value picks the full manual.
        if(type == 0){
            setCustomTitle(getResources().getString(R.string.quick_user_guide));
            fileName = "V1QuickUserManual.pdf";
        }else{
            setCustomTitle(getResources().getString(R.string.user_menue));
            fileName = "V1UserManual.pdf";
        }

        WebView webView = findViewById(R.id.web_view);
        WebSettings ws = webView.getSettings();
        // The asset page receives the PDF through its pdf query parameter and loads it from a file
        // URL, which needs JavaScript and file access from file URLs turned on.
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/pdf-website/index.html?pdf=../" + fileName);
    }

    private void getData() {
        type = getIntent().getIntExtra("type", 0);
    }
}
