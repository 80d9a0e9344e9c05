/*
 * Process-wide registry mapping arbitrary tag objects to Reactive Streams Subscriptions, so work
 * started in one place can be stopped elsewhere by its tag. Adding under an existing tag replaces
 * the stored entry without cancelling the old one. remove and removeAll only forget entries, while
 * cancel and cancelAll also call cancel() on them. The service's start delay registers itself here
 * under the tag "timer".
 */
package com.obvadex.zhuanqian.rx;

import android.support.v4.util.ArrayMap;

import org.reactivestreams.Subscription;

import java.util.ArrayList;

public class RxSubscriptionManager {

    private ArrayMap<Object, Subscription> maps;

    private static volatile RxSubscriptionManager sInstance = null;

    public static RxSubscriptionManager getsInstance() {
        // Lazy creation with double-checked locking on the volatile field.
        if (null == sInstance) {
            synchronized (RxSubscriptionManager.class) {
                if (null == sInstance) {
                    sInstance = new RxSubscriptionManager();
                }
            }
        }
        return sInstance;
    }

    private RxSubscriptionManager() {
        maps = new ArrayMap<Object, Subscription>();
    }

    //将KEY  和subscribe添加到ArrayMap
    public void add(Object tag, Subscription subscription) {
        if (maps == null) {
            maps = new ArrayMap<Object, Subscription>();
        }
        maps.put(tag, subscription);
    }

    //将KEY从集合中移除
    public void remove(Object tag) {
        if (maps != null && !maps.isEmpty()) {
            maps.remove(tag);
        }
    }

    //移除所有任务
    public void removeAll() {
        if (maps != null && !maps.isEmpty()) {
            maps.clear();
        }
    }

    //取消订阅  且移除任务
    public void cancel(Object tag) {
        // The tag is looked up twice; an empty map or a missing tag makes this a no-op.
        if (maps != null && !maps.isEmpty() && maps.get(tag) != null) {
            maps.get(tag).cancel();
            maps.remove(tag);
        }
    }

    //是否包含对应的任务
    public boolean contains(Object tag) {
        // A null or empty map answers false without looking up the key.
        if (maps == null || maps.isEmpty()) {
            return false;
        } else if (maps != null && maps.containsKey(tag)) {
            return true;
        } else {
            return false;
        }
    }

    //取消所有订阅(就是停止所有任务)
    public void cancelAll() {
        if (maps != null && !maps.isEmpty()) {
            // cancel() removes entries, so iterate over a copy of the keys
            for (Object key : new ArrayList<Object>(maps.keySet())) {
                cancel(key);
            }
        }
    }
}
