/*
 * Stand-in for the Maps SDK's MapView (com.google.android.gms.maps):
 * the Maps SDK needs Google Play services, which these machines lack. Written from the app's callers
 * (ui/activity/PlayVideoGoogleActivity.java, MStartPlayVideoGoogleActivity.java and their _ViewBinding classes):
 * a plain FrameLayout whose getMapAsync hands its one GoogleMap to the callback on the main looper, and
 * which draws that map: a background by map type, polylines as lines and markers as dots, projected
 * simply (degrees scaled by 256 * 2^zoom / 360 px) around the camera target at the view's centre.
 * No tiles are loaded, so the lifecycle calls have nothing to start or stop.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) return;
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? 0xFFEEEBE3 : 0xFF34452F);
        CameraPosition camera = map.getCameraPosition();
        float scale = (float) (256 * Math.pow(2, camera.zoom) / 360);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                float x = x(point, camera, scale), y = y(point, camera, scale);
                if (path.isEmpty()) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF1565C0);
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            LatLng point = marker.getPosition();
            canvas.drawCircle(x(point, camera, scale), y(point, camera, scale), radius, paint);
        }
    }

    private float x(LatLng point, CameraPosition camera, float scale) {
        return getWidth() / 2f + (float) (point.longitude - camera.target.longitude) * scale;
    }

    private float y(LatLng point, CameraPosition camera, float scale) {
        return getHeight() / 2f - (float) (point.latitude - camera.target.latitude) * scale;
    }
}
