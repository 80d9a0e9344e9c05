package com.obvadex.zhuanqian.rx;

import android.content.Context;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Receives one request's result; its subscription is kept in RxSubscriptionManager under the tag
 * until the request ends, so it can be cancelled by tag.
 */
public abstract class NormalSubcriber<T> implements Subscriber<T> {
    private final String tag;

    public NormalSubcriber(boolean showLoading, Context context, String tag) {
        this.tag = tag;
    }

    protected abstract void onResponse(T data);

    protected abstract void _onError(Throwable e);

    @Override
    public void onSubscribe(Subscription s) {
        // Registered before anything is requested, so a result that comes at once still finds its
        // tag to remove.
        RxSubscriptionManager.getsInstance().add(tag, s);
        // Long.MAX_VALUE asks for everything at once, with no backpressure.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        onResponse(t);
    }

    @Override
    public void onError(Throwable t) {
        // The tag goes before _onError runs, so a handler that starts a new request under the same
        // tag keeps it.
        finish();
        _onError(t);
    }

    @Override
    public void onComplete() {
        finish();
    }

    private void finish() {
        RxSubscriptionManager.getsInstance().remove(tag);
    }
}
