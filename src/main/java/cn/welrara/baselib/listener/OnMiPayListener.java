/*
 * Callback for a payment's outcome: success carries nothing, and failure carries an error code and
 * a message.
 */
package cn.welrara.baselib.listener;

/**
 * 小米支付结果处理回调
 */
public interface OnMiPayListener {
    void onPaySuccess();

    void onPayFailed(int errorCode, String msg);
}
