/*
 * Callback for raw HTTP results: the body text on success, or a code and a message on failure.
 */
package cn.welrara.baselib.service;

/**
 * 网络请求的回调
 */
public interface OnHttpCallback {
    void onSuccess(String response);

    void onFailed(int code, String msg);
}
