/*
 * Lazily created singleton that subscribes Flowables so the work runs on the IO scheduler and
 * results arrive on the Android main thread. doSubscribe passes items through unchanged.
 * doSubscribe1 first unwraps a BaseResponse envelope, turning a failed response into an
 * ApiException that reaches the subscriber's onError.
 */
package com.obvadex.zhuanqian.rx;

import com.obvadex.zhuanqian.net.ApiException;
import com.obvadex.zhuanqian.net.response.BaseResponse;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

public class RxManager {

    private volatile static RxManager instance = null;

    private RxManager() {
    }

    public static RxManager getInstance() {
        // Double-checked locking, which relies on the field being volatile so other threads never
        // see a half-built instance.
        if (null == instance) {
            synchronized (RxManager.class) {
                if (null == instance) {
                    instance = new RxManager();
                }
            }
        }
        return instance;
    }

    public <T> void doSubscribe(Flowable<T> flowable, final Subscriber<T> callback) {
        flowable.compose(RxSchedulers.io_main())
                .subscribe(callback);

    }

    /**
     * 当服务返回类型是统一类型的BaseResponse，就用这个方法
     *
     * @param flowable
     * @param callback
     */
    public <T> void doSubscribe1(Flowable<BaseResponse<T>> flowable, final Subscriber<T> callback) {
        flowable
                .map(new Function<BaseResponse<T>, T>() {
                    @Override
                    public T apply(@NonNull BaseResponse<T> response) throws Exception {
                        if (!response.isResponseOK()) {
                            // Thrown inside map, this ends the stream and is delivered to
                            // callback.onError on the main thread with the server's message.
                            throw new ApiException(response.getMsg());
                        }
                        if (response.getData() != null) {
                            return response.getData();
                        }
                        // A successful response with null data still produces an onNext, carrying
                        // a fixed success string cast to T.
                        return (T) "成功";
                    }
                })
                .compose(RxSchedulers.io_main())
                .subscribe(callback);

    }
}
