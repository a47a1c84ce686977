/*
 * Callback for server requests: a BaseServerResponse on success, or an error code and a message on
 * failure.
 */
package cn.welrara.baselib.service;

import cn.welrara.baselib.bean.BaseServerResponse;

/**
 * 服务器请求回调
 */
public interface OnServerCallback {
    void onSuccess(BaseServerResponse response);

    void onFailed(int code, String msg);
}
