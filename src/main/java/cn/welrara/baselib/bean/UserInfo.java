/*
 * Locally saved login state. Account fields, type, uid and userName have setters. isVIP and
 * vipOverTime have getters only, so their values come from the stored JSON.
 */
package cn.welrara.baselib.bean;

/**
 * 本地保存的登录用户信息（以 Gson 存于 SharedPreferences）
 */
public class UserInfo {

    private String accountId;

    private String password;

    /**
     * 0 邮箱，1 华为账号，2 QQ，3 手机号
     */
    private int type;

    private String uid;

    private String userName;

    /**
     * Defaults to false when the stored JSON has no such key.
     */
    private boolean isVIP;

    /**
     * VIP 到期时间（毫秒），-1 表示永不到期
     */
    private long vipOverTime;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public long getVipOverTime() {
        return vipOverTime;
    }
}
