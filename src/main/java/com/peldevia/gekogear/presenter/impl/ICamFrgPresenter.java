/*
 * Receives a new fragment count and a signal to connect the camera.
 */
package com.peldevia.gekogear.presenter.impl;

public interface ICamFrgPresenter {
    void onFrgCountChange(int count);

    void onConnectionCam();
}
