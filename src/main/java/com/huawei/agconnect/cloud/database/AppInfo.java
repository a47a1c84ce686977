/*
 * Holds the app's identifiers, client credentials and a primary and a backup server address with
 * their HTTPS ports, as plain mutable fields read and written through accessors.
 */
package com.huawei.agconnect.cloud.database;

class AppInfo {
    /**
     * Every string field starts empty and both ports start at 0, so a getter called before its
     * setter returns "" or 0 rather than null; setters store whatever they receive without checks.
     */
    private String mAppId = "";
    private String mProductId = "";
    private String mClientId = "";
    private String mClientToken = "";
    private String mDomainURL = "";
    private int mHttpsPort = 0;
    /**
     * Backup domain and port are stored apart from the primary pair, and nothing here chooses
     * between them.
     */
    private String mBackDomainURL = "";
    private int mBackHttpsPort = 0;

    String getAppId() {
        return mAppId;
    }

    void setAppId(String appId) {
        this.mAppId = appId;
    }

    String getProductId() {
        return mProductId;
    }

    void setProductId(String productId) {
        this.mProductId = productId;
    }

    String getClientId() {
        return mClientId;
    }

    void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    String getClientToken() {
        return mClientToken;
    }

    void setClientToken(String clientToken) {
        this.mClientToken = clientToken;
    }

    public String getDomainURL() {
        return mDomainURL;
    }

    public int getHttpsPort() {
        return mHttpsPort;
    }

    public String getBackDomainURL() {
        return mBackDomainURL;
    }

    public int getBackHttpsPort() {
        return mBackHttpsPort;
    }

    public void setDomainURL(String domainURL) {
        this.mDomainURL = domainURL;
    }

    public void setHttpsPort(int httpsPort) {
        this.mHttpsPort = httpsPort;
    }

    public void setBackDomainURL(String backDomainURL) {
        this.mBackDomainURL = backDomainURL;
    }

    public void setBackHttpsPort(int backHttpsPort) {
        this.mBackHttpsPort = backHttpsPort;
    }
}
