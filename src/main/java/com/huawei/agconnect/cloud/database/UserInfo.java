/*
 * Holds a user id, an access token and a login flag; a new instance starts with an empty id and
 * token and is not logged in, and the setters overwrite values without checks.
 */
package com.huawei.agconnect.cloud.database;

class UserInfo {
 private String mUserId;

 private String mAccessToken;

 private boolean mIsLoginUser;

    UserInfo() {
 mUserId = "";
 mAccessToken = "";
 mIsLoginUser = false;
 }

    String getUserId() {
 return mUserId;
 }

    void setUserId(String userId) {
 mUserId = userId;
 }

    String getAccessToken() {
 return mAccessToken;
 }

    void setAccessToken(String accessToken) {
 mAccessToken = accessToken;
 }

    boolean isLoginUser() {
 return mIsLoginUser;
 }

    void setIsLoginUser(boolean isLoginUser) {
 mIsLoginUser = isLoginUser;
 }
}
