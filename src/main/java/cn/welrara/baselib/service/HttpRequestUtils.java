/*
 * Sends HTTP POST requests, form-encoded or JSON, through one lazily created shared OkHttp client
 * and hands results to an OnHttpCallback on the main thread. The public static methods build a
 * Request and pass it to the private execute, which enqueues it. On OkHttp's thread the response
 * body is read and closed, and then success or failure is posted through a main-looper Handler.
 * Failures carry -1 for transport or read errors and the HTTP status otherwise. With a null
 * callback the request is sent and its result dropped.
 */
package cn.welrara.baselib.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求工具类
 */
public class HttpRequestUtils {
    private static final String TAG = "HttpRequestUtils";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpRequestUtils sInstance;

    /**
     * Content type for every body that postJson sends.
     */
    private static final MediaType MEDIA_TYPE_JSON =
            MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mClient;
    private final Handler mMainHandler;
    private final Gson mGson;

    private HttpRequestUtils() {
        // Connect, read and write each time out after 30 seconds, and retryOnConnectionFailure
        // lets OkHttp retry after a connection failure.
        mClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(buildLoggingInterceptor())
                .build();
        // A Handler on the main looper moves callbacks off OkHttp's worker thread onto the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    private static HttpRequestUtils getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both passed the first check from each creating an instance.
        if (sInstance == null) {
            synchronized (HttpRequestUtils.class) {
                if (sInstance == null) {
                    sInstance = new HttpRequestUtils();
                }
            }
        }
        return sInstance;
    }

    public static void postForm(String url, Map<String, String> params,
                                final OnHttpCallback callback) {
        // A null map gives an empty form body; for params {a=1, b=null}, only a=1 is sent.
        FormBody.Builder formBuilder = new FormBody.Builder();

        // 跳过键或值为空的参数
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }

        // The url goes straight to the builder, so a malformed url throws here on the caller's
        // thread before anything is enqueued.
        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        getInstance().execute(request, callback);
    }

    public static void postJson(String url, String json, final OnHttpCallback callback) {
        // A null json string is sent as an empty body rather than as the text null.
        RequestBody requestBody = RequestBody.create(
                json != null ? json : "",
                MEDIA_TYPE_JSON
        );

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        getInstance().execute(request, callback);
    }

    public static void postJson(String url, Object object, final OnHttpCallback callback) {
        // The shared Gson serializes the object; a null object is sent as the empty JSON object
        // {}, not as an empty body.
        String json = object != null ? getInstance().mGson.toJson(object) : "{}";
        postJson(url, json, callback);
    }

    private void execute(Request request, final OnHttpCallback callback) {
        // enqueue returns at once, and either onFailure or onResponse runs later on an OkHttp
        // thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback == null) {
                    return;
                }
                // Posted to the main thread; if the exception has no message, a fixed failure text
                // is used instead.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(-1, e.getMessage() != null ? e.getMessage() : "网络请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback == null) {
                    // Closed unread, so the connection goes back to the pool.
                    response.close();
                    return;
                }

                // The status code is captured before the body is read and closed, so both branches
                // below can still use it.
                final int code = response.code();
                String bodyStr = "";

                // If reading fails, a 2xx reports it as a transport failure (-1); any other status
                // reports its code with bodyStr left empty.
                try {
                    if (response.body() != null) {
                        bodyStr = response.body().string();
                    }
                } catch (IOException e) {
                    // 读取响应体失败
                    if (response.isSuccessful()) {
                        // Calling onFailure reuses its main-thread posting, so the callback gets
                        // -1 with the read error's message; the finally block still closes the
                        // response before this return.
                        onFailure(call, e);
                        return;
                    }
                } finally {
                    response.close(); // 确保关闭响应体
                }

                // isSuccessful only tests the status code for the range 200 to 299, so it still
                // works after the response is closed.
                if (response.isSuccessful()) {
                    // Copied into a final local because bodyStr is reassigned above, and the
                    // anonymous Runnable can only capture effectively final values.
                    final String finalBodyStr = bodyStr;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalBodyStr);
                        }
                    });
                } else {
                    final String finalBodyStr = bodyStr;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a 404 with body Not found yields HTTP Error: 404 - Not
                            // found, and a 404 with an empty body yields HTTP Error: 404.
                            callback.onFailed(code,
                                    "HTTP Error: " + code + (finalBodyStr.isEmpty() ? "" : " - " + finalBodyStr));
                        }
                    });
                }
            }
        });
    }

    private static HttpLoggingInterceptor buildLoggingInterceptor() {
        // The logger discards every message and the level is NONE, so this interceptor never logs
        // anything.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                    }
                });
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }
}
