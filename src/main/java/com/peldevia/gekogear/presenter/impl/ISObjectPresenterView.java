/*
 * Receives one result object of type T, or an int failure code.
 */
package com.peldevia.gekogear.presenter.impl;

public interface ISObjectPresenterView<T> {
    void onObjSuccess(T obj);

    void onObjFail(int code);
}
