package com.peldevia.gekogear.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.peldevia.gekogear.R;
import com.peldevia.gekogear.ui.fragment.CamControlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view and control of an LY camera: hosts CamControlFragment and hands every touch to the
 * registered listeners (the swipe between the two cameras). Leaving it reports RESULT_OK, so the
 * connect page may open it again.
 */
public class CamControlActivity extends AppCompatActivity {

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private List<MyTouchListener> mTouchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_control);
        setResult(RESULT_OK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CamControlFragment()).commit();
        }
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : mTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
