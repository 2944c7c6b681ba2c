/*
 * Receives each change of network status as one int.
 */
package com.peldevia.gekogear.presenter.impl;

public interface MainView {
    void onNetWorkStatus(int status);
}
