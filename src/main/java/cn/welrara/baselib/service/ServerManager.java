/*
 * Lazily builds one shared UrlService for the whole process. The Retrofit setup pairs a Gson
 * converter with an RxJava2 call adapter, so UrlService methods can return Observables of parsed
 * beans or raw Calls.
 */
package cn.welrara.baselib.service;

import com.welrara.baselib.R;

import org.xutils.x;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务器接口的入口，服务器地址取自字符串资源 server_base_url
 */
public class ServerManager {

    /**
     * volatile makes a fully built service visible to other threads once it is published by the
     * double-checked lock below.
     */
    private static volatile UrlService sUrlService;

    private ServerManager() {
    }

    public static UrlService getUrlService() {
        // The unlocked check lets every call after the first skip synchronization.
        if (sUrlService == null) {
            synchronized (ServerManager.class) {
                // The second check stops two threads that both passed the first check from
                // building the service twice.
                if (sUrlService == null) {
                    // create() runs each call on the subscribing thread, so the callers' scheduler choice holds.
                    sUrlService = new Retrofit.Builder()
                            .baseUrl(x.app().getString(R.string.server_base_url))
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(UrlService.class);
                }
            }
        }
        return sUrlService;
    }
}
