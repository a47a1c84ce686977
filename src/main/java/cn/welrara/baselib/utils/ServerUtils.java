/*
 * Wraps the server API from ServerManager.getUrlService() in static methods. Each one builds an
 * Observable<BaseServerResponse> and passes it to callServerRequest. That helper runs the request
 * on the RxJava io scheduler and delivers the outcome on the Android main thread through
 * OnServerCallback. Status 0 calls onSuccess; any other status calls onFailed with the server's
 * status and message; a thrown error calls onFailed(-1, "Unknow error"). A null callback is
 * allowed, and the outcome is then dropped. Only vipPay returns the Disposable, so it is the only
 * request a caller can cancel.
 */
package cn.welrara.baselib.utils;

import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.service.ServerManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ServerUtils {

    private ServerUtils() {
        // Throwing from the private constructor also blocks creation through reflection.
        throw new RuntimeException("can not instance it");
    }

    /**
     * 安装请求更改该应用
     *
     * @param appName     应用名称
     * @param appPkg      应用包名
     * @param versionCode 应用的版本号
     * @param appMd5      应用md5值
     * @param appLen      应用文件的字节长度
     * @param channel     应用被安装的平台
     * @param deviceInfo  应用被安装到的设备信号
     * @param cb          请求回调，请求成功时response.getStatus() == 0 ，否则是错误返回
     */
    public static void installApp(String appName, String appPkg, long appLen, String appMd5, int versionCode,
                                  String channel, String deviceInfo, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().installApp(appName,
                appPkg, appLen, appMd5, versionCode, channel, deviceInfo);
        callServerRequest(observable, cb);
    }

    public static void startApp(long appId, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().startApp(appId);
        callServerRequest(observable, cb);
    }

    public static void feedBack(String content, String contact, String packageName, String appVersion,
                                final OnServerCallback cb) {
        // The service takes packageName and appVersion first, so the arguments are passed in a
        // different order from this method's content-first signature.
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().feedBack(packageName,
                appVersion, content, contact);
        callServerRequest(observable, cb);
    }

    public static void deleteUser(String packageName, String email, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().deleteUser(packageName, email);
        callServerRequest(observable, cb);
    }

    public static void queryAdPlugin(String packageName, int versionCode, String channelCode,
                                     final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().queryAdPlugin(packageName,
                versionCode, channelCode);
        callServerRequest(observable, cb);
    }

    /**
     * 解锁
     *
     * @param userAccessToken
     * @param uId
     * @param cb
     */
    public static void unlock(String userAccessToken, String uId, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().unlock(userAccessToken, uId);
        callServerRequest(observable, cb);
    }

    /**
     * 订单
     *
     * @param userId    用户id
     * @param productId 产品id
     * @param payType   支付类型
     * @param price     金额
     * @param cb        回调
     */
    public static void order(String userId, String productId, String payType, long price, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().order(userId, productId, payType, price);
        callServerRequest(observable, cb);
    }

    /**
     * vip购买情况
     *
     * @param email   邮箱
     * @param goodsId 商品id
     * @param cb      请求回调，请求成功时response.getStatus() == 0 ，否则是错误返回
     */
    public static Disposable vipPay(String email, int goodsId, final OnServerCallback cb) {
        Observable<BaseServerResponse> observable = ServerManager.getUrlService().vipPay(email, goodsId);
        // With the returned Disposable, a caller can dispose the subscription, for example when
        // its screen closes, so no callback arrives after that.
        return callServerRequest(observable, cb);
    }

    private static Disposable callServerRequest(Observable<BaseServerResponse> observable, final OnServerCallback cb) {
        // subscribeOn moves the network call off the calling thread. observeOn runs both handlers
        // on the main thread, so callbacks may update views directly.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((response) -> {
            if (cb == null) {
                return;
            }
            // Only status 0 counts as success. Any non-zero status is passed on unchanged to
            // onFailed together with the server's message.
            if (response.getStatus() == 0) {
                cb.onSuccess(response);
            } else {
                cb.onFailed(response.getStatus(), response.getMessage());
            }
        }, (throwable -> {
            // Transport or parsing errors have no server status, so -1 marks them; the stack trace
            // is printed even when no callback is given.
            throwable.printStackTrace();
            if (cb == null) {
                return;
            }
            cb.onFailed(-1, "Unknow error");
        }));
    }
}
