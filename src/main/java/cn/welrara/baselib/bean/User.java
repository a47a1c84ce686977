/*
 * Account record used for server calls. Only accountId and password have setters; phoneModel, uid,
 * type and userName are read-only here and get values only through deserialization.
 */
package cn.welrara.baselib.bean;

/**
 * 服务器上的账户：注册时上传，登录时由服务器返回
 */
public class User {

    private String accountId;

    private String password;

    private String phoneModel;

    private String uid;

    /**
     * 0 邮箱，1 华为账号，2 QQ，3 手机号
     */
    private int type;

    private String userName;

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

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }
}
