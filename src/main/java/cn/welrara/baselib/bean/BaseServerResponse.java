/*
 * Common server reply wrapper. Its fields have no setters and are filled by the Gson converter
 * that UrlService's Observable calls use.
 */
package cn.welrara.baselib.bean;

/**
 * 服务器返回的通用结果：status 为 0 表示成功（ServerUtils 读取），errorCode 为各接口的结果码
 * （注册、重置密码读取）。result 只有解锁接口返回，调用方将其转为 UnlockInfo。
 */
public class BaseServerResponse {

    private int status;

    private String message;

    private int errorCode;

    private UnlockInfo result;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The field is declared as UnlockInfo but returned as Object, so callers must cast the result.
     */
    public Object getResult() {
        return result;
    }
}
