/*
 * Supplies a transformer that subscribes and cancels on the RxJava IO scheduler and delivers
 * emissions on the Android main thread; RxManager applies it through compose before subscribing.
 */
package com.obvadex.zhuanqian.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class RxSchedulers {
    public static FlowableTransformer io_main(){
        return new FlowableTransformer() {
            @Override
            public Publisher apply(@NonNull Flowable observable) {
                return observable
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
