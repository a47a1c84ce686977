/*
 * Declares the server endpoints as Retrofit form POSTs. The Observable methods are parsed into
 * BaseServerResponse by the Gson converter and run the request once per subscription. The two Call
 * methods return the raw ResponseBody, so the caller runs them with execute or enqueue, parses the
 * body and closes it. Retrofit leaves out any @Field whose value is null.
 */
package cn.welrara.baselib.service;

import cn.welrara.baselib.bean.BaseServerResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 服务器接口（Retrofit），地址相对于 ServerManager 的 server_base_url，均以表单 POST 提交
 */
public interface UrlService {

    /**
     * Sends the app's name, package, size, MD5, version code, channel and device info as form
     * fields. A non-2xx reply surfaces as an HttpException error instead of an emitted item.
     */
    @FormUrlEncoded
    @POST("app/install")
    Observable<BaseServerResponse> installApp(@Field("appName") String appName, @Field("appPkg") String appPkg,
                                              @Field("appLen") long appLen, @Field("appMd5") String appMd5,
                                              @Field("versionCode") int versionCode, @Field("channel") String channel,
                                              @Field("deviceInfo") String deviceInfo);

    /**
     * appId is sent as a decimal string in the form body.
     */
    @FormUrlEncoded
    @POST("app/start")
    Observable<BaseServerResponse> startApp(@Field("appId") long appId);

    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseServerResponse> feedBack(@Field("packageName") String packageName,
                                            @Field("appVersion") String appVersion,
                                            @Field("content") String content, @Field("contact") String contact);

    /**
     * The email parameter is posted under the form key accountId.
     */
    @FormUrlEncoded
    @POST("user/delete")
    Observable<BaseServerResponse> deleteUser(@Field("packageName") String packageName,
                                              @Field("accountId") String email);

    /**
     * Sends the package, version code and channel code.
     */
    @FormUrlEncoded
    @POST("adplugin/query")
    Observable<BaseServerResponse> queryAdPlugin(@Field("packageName") String packageName,
                                                 @Field("versionCode") int versionCode,
                                                 @Field("channelCode") String channelCode);

    /**
     * The caller casts this reply's result to UnlockInfo.
     */
    @FormUrlEncoded
    @POST("unlock")
    Observable<BaseServerResponse> unlock(@Field("packageName") String packageName, @Field("contact") String contact);

    /**
     * price is a long and is written as its decimal digits.
     */
    @FormUrlEncoded
    @POST("pay/order")
    Observable<BaseServerResponse> order(@Field("userId") String userId, @Field("productId") String productId,
                                         @Field("payType") String payType, @Field("price") long price);

    /**
     * Sends the email and an integer goodsId.
     */
    @FormUrlEncoded
    @POST("pay/vip")
    Observable<BaseServerResponse> vipPay(@Field("email") String email, @Field("goodsId") int goodsId);

    /**
     * Sends the account, old password, package and new password. The caller reads errorCode from
     * the reply.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseServerResponse> resetPassword(@Field("accountId") String accountId,
                                                 @Field("oldPassword") String oldPassword,
                                                 @Field("packageName") String packageName,
                                                 @Field("newPassword") String newPassword);

    /**
     * Sends the package, account, password, phone model and uid. The caller reads errorCode from
     * the reply.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseServerResponse> register(@Field("packageName") String packageName,
                                            @Field("accountId") String accountId,
                                            @Field("password") String password,
                                            @Field("phoneModel") String phoneModel, @Field("uid") String uid);

    /**
     * Nothing is sent until the Call is executed. Each Call object can run only once, so clone it
     * to retry.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> loginWithSync(@Field("packageName") String packageName, @Field("accountId") String accountId,
                                     @Field("password") String password);

    /**
     * Three product IDs are sent as separate form fields. A null one is left out of the body.
     */
    @FormUrlEncoded
    @POST("pay/query")
    Call<ResponseBody> queryPayInfoWithSync(@Field("packageName") String packageName,
                                            @Field("accountId") String accountId,
                                            @Field("productId1") String productId1,
                                            @Field("productId2") String productId2,
                                            @Field("productId3") String productId3);
}
