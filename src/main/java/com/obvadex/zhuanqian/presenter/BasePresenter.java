/*
 * Base for presenters that hold a view; subclasses load data and cancel requests, and detach drops
 * the view.
 */
package com.obvadex.zhuanqian.presenter;

public abstract class BasePresenter<V> {
    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
        // Runs inside this constructor, before any subclass constructor body, so subclass fields
        // set there are not yet assigned when initData runs.
        initData();
    }

    public abstract void initData();

    public abstract void cancelHttp();

    public void detach() {
        mView = null;
    }
}
