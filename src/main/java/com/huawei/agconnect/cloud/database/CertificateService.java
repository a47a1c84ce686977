/*
 * Gathers what the cloud database needs in order to connect. Bundled .pem assets are copied into
 * the app's files directory, and that directory's path is returned. App ids and two gateway
 * addresses are read from AGConnectOptions into an AppInfo, with each address split into host and
 * port. The client token and the signed-in user's access token are fetched, blocking for up to
 * three seconds on a pending task through SyncListener's latch. Most failures are logged and
 * returned as an empty string or a partly filled object, not thrown.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CertificateService {
    private static final int DEFAULTL_HTTPS_PORT = 443;

    /**
     * Seconds that getToken and getUserToken each wait for a pending token task before giving up
     * with DEFAULT_TOKEN.
     */
    private static final long DEFAULT_TIMEOUT = 3;

    /**
     * Positions in the two-element array built by getAgcgwFromAGConnectOptions: primary gateway
     * first, backup second.
     */
    private static final int GW_URL_INDEX = 0;

    private static final int GW_URL_BACK_INDEX = 1;

    private static final String TAG = "CertificateService";

    /**
     * Returned in place of a token on timeout or task failure, so callers get a string rather than
     * null in those cases.
     */
    private static final String DEFAULT_TOKEN = "";

    private static final String END_FILE_TYPE = ".pem";

    private static final boolean IS_LOGIN_USER = true;

    /**
     * Upper bound in bytes for a certificate asset; copyFile refuses any asset whose reported size
     * exceeds it.
     */
    private static final int MAX_CERT_LENGTH = 8192;

    /**
     * SyncListener is listener for CredentialsProvider to wait for Token executed complete.
     * @param <TResult> TResult for task execution.
     */
    private static class SyncListener<TResult> implements OnFailureListener, OnSuccessListener<TResult> {
        /**
         * Count of one, so the first callback, success or failure, releases the waiting thread.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onFailure(Exception error) {
            // A failure also counts down, so the waiter wakes at once instead of sitting out the
            // timeout; the caller then reads isSuccessful to tell the outcomes apart.
            Log.e(TAG, "[getToken] SyncListener onFailure. exception message is " + error.getMessage());
            this.latch.countDown();
        }

        public final void onSuccess(TResult result) {
            this.latch.countDown();
        }

        /**
         * Returns false only when the timeout passes with no callback having arrived.
         */
        boolean await(long timeout, TimeUnit unit) throws InterruptedException {
            return this.latch.await(timeout, unit);
        }
    }

    private final AGConnectInstance connectInstance;

    private final AGConnectAuth connectAuth;

    protected CertificateService(AGConnectInstance connectInstance, AGConnectAuth connectAuth) {
        this.connectInstance = connectInstance;
        this.connectAuth = connectAuth;
    }

    /**
     * Returns the files directory with a trailing separator, not a single file path, after making
     * sure every .pem asset has been copied there. One failed copy aborts the whole call with "".
     */
    String getCertPath() {
        Context context = this.connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCertPath] The Context is invalid.");
            return "";
        }
        try {
            String[] files = context.getAssets().list("pem");
            if (files == null || files.length == 0) {
                Log.e(TAG, "[getCertPath] The pem file is invalidate.");
                return "";
            }

            for (String fileName : files) {
                // The suffix check ignores case and uses a fixed locale, so "CA.PEM" matches on
                // any device language; other asset names are only logged.
                if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(END_FILE_TYPE)) {
                    Log.w(TAG, "[getCertPath] The file isn't the certification. The file name is " + fileName);
                } else {
                    boolean isSuccess = copyFile(context, fileName);
                    if (!isSuccess) {
                        Log.e(TAG, "[getCertPath] The pem file is copy failed.");
                        return "";
                    }
                }
            }

            File dirFile = context.getFilesDir();
            if (!checkIsDir(dirFile)) {
                return "";
            }

            return dirFile.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            Log.e(TAG, "[getCertPath] Get the file list or directory failed.");
            return "";
        }
    }

    /**
     * Returns the same files directory as getCertPath but copies nothing, so it works even if no
     * certificate assets exist.
     */
    String getCrlFilePath() {
        Context context = this.connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCrlFilePath] The Context is invalid.");
            return "";
        }

        try {
            File dirFile = context.getFilesDir();
            if (checkIsDir(dirFile)) {
                return dirFile.getCanonicalPath() + File.separator;
            }
        } catch (IOException e) {
            Log.e(TAG, "[getCrlFilePath] Get the directory failed.");
        }
        return "";
    }

    /**
     * Maps a SecurityException from the directory check to false, so callers treat a denied
     * directory like a missing one.
     */
    private static boolean checkIsDir(File dirFile) {
        try {
            return dirFile.isDirectory();
        } catch (SecurityException e) {
            Log.w(TAG, "[checkIsDir] failed for access dir denied");
            return false;
        }
    }

    /**
     * An existing target file counts as success and is not rewritten. A changed asset therefore is
     * not copied again while the old copy remains.
     */
    private boolean copyFile(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String filePath = context.getFilesDir() + File.separator + fileName;
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                // The file exist, just return;
                return true;
            }
            inputStream = context.getAssets().open("pem" + File.separator + fileName);
            // The buffer is sized from available(), and that value is also what the size limit is
            // checked against.
            int available = inputStream.available();
            if (available > MAX_CERT_LENGTH) {
                Log.w(TAG, "[getCertPath] The cert File size is bigger than max file size.");
                return false;
            }

            // false opens the target for overwrite rather than append.
            outputStream = new FileOutputStream(filePath, false);
            byte[] buffer = new byte[available];
            int length = inputStream.read(buffer);
            outputStream.write(buffer);
            outputStream.flush();
            Log.i(TAG, "[getCertPath] The cert File move success. file size is " + length);
        } catch (IOException e) {
            Log.e(TAG, "[getCertPath] The file copy failed.");
            return false;
        } finally {
            // Both streams are closed on every path, including the early size-limit return;
            // closeStream skips any that were never opened.
            closeStream(inputStream);
            closeStream(outputStream);
        }
        return true;
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "[closeStream] Close Stream failed.");
            }
        }
    }

    /**
     * Fills AppInfo in a fixed order and stops at the first missing value. For example, a blank
     * product id leaves the product id, both gateways and the client token unset, while the app id
     * and client id stay filled.
     */
    AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();

        Context context = this.connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getAppInfo] The Context is invalid.");
            return appInfo;
        }

        AGConnectOptions options = this.connectInstance.getOptions();
        if (options == null) {
            Log.e(TAG, "[getAppInfo] The AGConnectOptions is null.");
            return appInfo;
        }

        String appId = options.getString("client/app_id");
        if (!isFiledValidate(appId, "appId")) {
            return appInfo;
        }
        appInfo.setAppId(appId);

        String clientId = options.getString("client/client_id");
        if (!isFiledValidate(clientId, "clientId")) {
            return appInfo;
        }
        appInfo.setClientId(clientId);

        String productId = options.getString("client/product_id");
        if (!isFiledValidate(productId, "productId")) {
            return appInfo;
        }
        appInfo.setProductId(productId);

        String[] uris = getAgcgwFromAGConnectOptions();
        // An UNKNOWN route policy yields an empty array, so the length test catches it before any
        // index is read.
        if (uris.length != 2
                || !isFiledValidate(uris[GW_URL_INDEX], "url")) {
            return appInfo;
        }

        // The primary gateway is stored before the backup is checked, so a missing backup still
        // leaves the primary host and port in place.
        parseServerUrl(uris[GW_URL_INDEX], appInfo,false);
        if (!isFiledValidate(uris[GW_URL_BACK_INDEX], "url_back")) {
            return appInfo;
        }
        parseServerUrl(uris[GW_URL_BACK_INDEX], appInfo,true);

        CredentialsProvider credentialsProvider = this.connectInstance.getService(CredentialsProvider.class);
        if (credentialsProvider == null) {
            Log.e(TAG, "[getAppInfo] The client token is null.");
            return appInfo;
        }
        try {
            // May block the calling thread for up to DEFAULT_TIMEOUT seconds while the client
            // token task finishes.
            String clientToken = getToken(credentialsProvider.getTokens());
            appInfo.setClientToken(clientToken);
        } catch (InterruptedException e) {
            Log.e(TAG, "[getAppInfo] Interrupted failed.");
        }

        return appInfo;
    }

    /**
     * Looks up "agcgw_all/<route>" first and falls back to "agcgw/url"; the backup key is the same
     * key plus "_back", falling back to "agcgw/backurl". With route name X, the keys are
     * "agcgw_all/X" and "agcgw_all/X_back". The fallback values are not checked here; getAppInfo
     * does that.
     */
    String[] getAgcgwFromAGConnectOptions() {
        String[] disNearUris =  new String[0];

        AGConnectOptions options = this.connectInstance.getOptions();
        AGCRoutePolicy routePolicy = options.getRoutePolicy();
        String routeName = routePolicy.getRouteName();
        if (routeName.equals(AGCRoutePolicy.UNKNOWN.getRouteName())) {
            return disNearUris;
        }

        disNearUris = new String[2];
        String routeKey = "agcgw_all/" + routeName;
        String url = options.getString(routeKey);
        if (!isFiledValidate(url, routeKey)){
            Log.w(TAG, "try get agc active node gateway address in agcgw/url");
            url = options.getString("agcgw/url");
        }
        disNearUris[GW_URL_INDEX] = url;

        routeKey = routeKey + "_back";
        String urlBack = options.getString(routeKey);
        if (!isFiledValidate(urlBack, routeKey)) {
            Log.w(TAG, "try get agc gateway address in agcgw/backurl");
            urlBack = options.getString("agcgw/backurl");
        }
        disNearUris[GW_URL_BACK_INDEX] = urlBack;

        return disNearUris;
    }

    /**
     * Returns false and logs the field name when w.a accepts the value, and true otherwise.
     */
    boolean isFiledValidate(String filed, String filedName) {
        if (w.a(filed)) {
            Log.e(TAG, "[getAppInfo] The " + filedName + " value is empty or null.");
            return false;
        }
        return true;
    }

    private void parseServerUrl(String url, AppInfo appInfo, Boolean isBack) {
        String[] urlSplit = url.split("//");
        String urlCheck = urlSplit[0];
        if (urlSplit.length > 1) {
            urlCheck = urlSplit[1];
        }

        // parse and set reserve domain address
        String domainUrl;
        int httpsPort;
        String[] domainSplit = urlCheck.split(":");
        if (domainSplit.length > 1) {
            domainUrl = domainSplit[0];
            try {
                httpsPort = Integer.parseInt(domainSplit[1].trim());
            } catch (NumberFormatException e) {
                domainUrl = "";
                httpsPort = 0;
            }
        } else {
            domainUrl = domainSplit[0];
            httpsPort = DEFAULTL_HTTPS_PORT;
        }

        if (isBack) {
            appInfo.setBackDomainURL(domainUrl);
            appInfo.setBackHttpsPort(httpsPort);
        } else {
            appInfo.setDomainURL(domainUrl);
            appInfo.setHttpsPort(httpsPort);
        }
    }

    /**
     * Without a current user, or when w.a accepts the user's uid, returns a UserInfo with nothing
     * set. Otherwise the uid and the login flag are set before the token is fetched, so a token
     * timeout still leaves them filled.
     */
    UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();

        AGConnectUser user = this.connectAuth.getCurrentUser();
        if (user == null) {
            Log.w(TAG, "[getUserInfo] The AGConnectUser is null.");
            return userInfo;
        }

        if (w.a(user.getUid())) {
            Log.w(TAG, "[getUserInfo] The user isn't login.");
            return userInfo;
        }

        userInfo.setUserId(user.getUid());
        userInfo.setIsLoginUser(IS_LOGIN_USER);
        try {
            String accessToken = getUserToken(user.getToken(false));
            userInfo.setAccessToken(accessToken);
        } catch (InterruptedException e) {
            Log.e(TAG, "[getUserInfo] Interrupted failed.");
        }
        return userInfo;
    }

    /**
     * A finished task is read at once. Otherwise the listener is attached on the immediate
     * executor, so its callback runs on whichever thread completes the task, and this thread waits
     * on the latch. After waking, the result is read from the task itself, which can still report
     * failure.
     */
    private String getUserToken(Task<TokenResult>  task) throws InterruptedException {
        if (task.isComplete()) {
            return getUserTokenResult(task);
        }

        SyncListener<TokenResult> listener = new SyncListener<>();
        task.addOnSuccessListener(TaskExecutors.immediate(), listener)
                .addOnFailureListener(TaskExecutors.immediate(), listener);

        boolean isCompleted = listener.await(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!isCompleted) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }

        return getUserTokenResult(task);
    }

    /**
     * Same wait-then-read sequence as getUserToken, but for the credentials provider's Token task.
     */
    private String getToken(Task<Token>  task) throws InterruptedException {
        if (task.isComplete()) {
            return getResult(task);
        }

        SyncListener<Token> listener = new SyncListener<>();
        task.addOnSuccessListener(TaskExecutors.immediate(), listener)
                .addOnFailureListener(TaskExecutors.immediate(), listener);

        boolean isCompleted = listener.await(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!isCompleted) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }

        return getResult(task);
    }

    /**
     * Reached only once the task is complete, either directly or after the latch is released; a
     * failed task gives DEFAULT_TOKEN.
     */
    private String getUserTokenResult(Task<TokenResult> task) {
        if (task.isSuccessful()) {
            TokenResult token = task.getResult();
            return token.getToken();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }

    private String getResult(Task<Token> task) {
        if (task.isSuccessful()) {
            Token token = task.getResult();
            return token.getTokenString();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }
}
