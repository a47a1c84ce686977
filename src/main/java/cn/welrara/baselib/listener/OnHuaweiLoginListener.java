/*
 * Callback with one method for a login that succeeds and one for a login that fails; neither
 * carries data.
 */
package cn.welrara.baselib.listener;

/**
 * 华为登录监听
 */

public interface OnHuaweiLoginListener {
    void onLoginSuccess();

    void onLoginFailed();
}
