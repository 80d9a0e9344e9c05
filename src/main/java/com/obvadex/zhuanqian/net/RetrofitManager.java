/*
 * Singleton factory for Retrofit service proxies that read JSON with Gson and return RxJava 2
 * types. Each create call builds a new Retrofit instance. The base URL is the one passed in, or
 * AppConstant.APPHOMEURL for the one-argument form. The system property replaces either of these
 * whenever it is set.
 */
package com.obvadex.zhuanqian.net;

import com.obvadex.zhuanqian.constant.AppConstant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * When set, this address replaces every base URL the code names (the stand-in server in stubs/).
     */
    public static final String BASE_URL_PROPERTY = "zhuanqian.api.url";

    private static volatile RetrofitManager instance;

    /**
     * Same double-checked locking as the other singletons; the manager keeps no state of its own.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return create(service, AppConstant.APPHOMEURL);
    }

    public <T> T create(Class<T> service, String baseUrl) {
        // System.getProperty returns baseUrl only when the property is unset. Retrofit rejects a
        // base URL whose path does not end in a slash, and that holds for both sources.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
