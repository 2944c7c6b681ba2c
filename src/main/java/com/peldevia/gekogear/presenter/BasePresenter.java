/*
 * Abstract base that requires each subclass to implement a release step.
 */
package com.peldevia.gekogear.presenter;

public abstract class BasePresenter {

    /**
     * 释放
     */
    public abstract void release();
}
