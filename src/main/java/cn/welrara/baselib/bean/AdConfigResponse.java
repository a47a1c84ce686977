/*
 * Holds the ad configuration reply. The class has no setters, so its values come only from JSON
 * deserialization. data may be null when the reply omits it.
 */
package cn.welrara.baselib.bean;

/**
 * 广告配置接口的返回：{"code":0,"msg":"...","data":{"isShowAd":true}}
 */
public class AdConfigResponse {

    private int code;

    private String msg;

    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested class, so it can be deserialized without an outer instance.
     */
    public static class Data {

        private boolean isShowAd;

        public boolean isShowAd() {
            return isShowAd;
        }
    }
}
