/*
 * Runs an email login form that is prefilled from stored user info and links to password reset and
 * registration. login validates the input and checks the network on the main thread. serverLogin
 * then runs the login call synchronously on an io thread and parses errorCode from the JSON body.
 * On 0 it stores the account, the login flag and the remember-password choice, starts the account
 * download and queries payment info. mLoginReason, read from the starting intent in initData,
 * decides whether success opens settings or returns RESULT_OK to the caller. Registration results
 * come back through onActivityResult with request code 1014.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.User;
import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.HuaweiStorageManagerService;
import cn.welrara.baselib.service.ServerManager;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.ForgotPasswordActivity;
import cn.welrara.baselib.ui.activity.RegisterActivity;
import cn.welrara.baselib.ui.activity.SettingsActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.InputMethodUtils;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.VerifyUtils;
import cn.welrara.baselib.utils.ViewUtils;
import cn.welrara.baselib.view.CommonEditTextView;

import com.welrara.baselib.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.xutils.x;

public class LoginFragment extends AppBaseFragment {
    final String TAG = "LoginFragment";
    private CheckBox mCbRememberMe;
    private LinearLayout mLlRememberMe;
    private Button mBtnLogin;
    private CommonEditTextView mCetEmail, mCetPassword;
    private TextView mTvForgotPassword, mTvRegister;
    /**
     * Trimmed inputs captured by login and read afterwards by the background login function.
     */
    private String mAccountId, mPassword;
    private User mLoginUser;
    /**
     * mLoginReason comes from the "login_reason" extra (default 0): 0 opens settings after login,
     * 1 to 3 finish with RESULT_OK, and other values leave the screen open. mServerErrorCode holds
     * the last errorCode parsed from the login response.
     */
    private int mLoginReason = 0, mServerErrorCode = -1;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        mCbRememberMe = mContentView.findViewById(R.id.cb_remember_me);
        mTvForgotPassword = mContentView.findViewById(R.id.tv_forgot_password);
        mBtnLogin = mContentView.findViewById(R.id.btn_login);
        mTvRegister = mContentView.findViewById(R.id.tv_right);
        mCetEmail = mContentView.findViewById(R.id.cet_email);
        mCetPassword = mContentView.findViewById(R.id.cet_password);
        mLlRememberMe = mContentView.findViewById(R.id.ll_remember_me);
        return contentView;
    }

    @Override
    public void initView() {
        // The right-hand title text acts as the sign-up link; its view id tv_right is handled in
        // clickView.
        setRightText(R.string.sign_up);

        UserInfo userInfo = SharedPreferenceService.getUserInfo();
        if (userInfo != null) {
            // Only stored accounts of type 0 prefill the email; other types and a missing record
            // leave it blank.
            if (userInfo.getType() == 0) {
                mCetEmail.setInputText(userInfo.getAccountId());
            } else {
                mCetEmail.setInputText("");
            }
        } else {
            mCetEmail.setInputText("");
        }

        // The checkbox mirrors the stored preference. A password is filled only when remembering
        // is on, the record exists with a non-empty password, and its type is 0. When remembering
        // is on but there is no usable record, the password field is left as it is.
        boolean isRememberPassword = SharedPreferenceService.isRememberPassword();
        mCbRememberMe.setChecked(isRememberPassword);
        if (isRememberPassword) {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getPassword())) {
                if (userInfo.getType() == 0) {
                    mCetPassword.setInputText(userInfo.getPassword());
                } else {
                    mCetPassword.setInputText("");
                }
            }
        } else {
            mCetPassword.setInputText("");
        }
    }

    @Override
    public void initData() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // A missing activity or intent leaves the reason at its default of 0.
        mLoginReason = intent.getIntExtra("login_reason", 0);
    }

    @Override
    public void initEvent() {
        setOnclickListener(mTvForgotPassword, mTvRegister, mBtnLogin, mLlRememberMe);

        mCetEmail.setOnTextChangeListener(new CommonEditTextView.OnTextChangeListener() {
            @Override
            public void textChange(CharSequence content) {
                UserInfo userInfo = SharedPreferenceService.getUserInfo();
                if (userInfo == null) {
                    return;
                }
                if (!content.toString().trim().equals(userInfo.getAccountId())) {
                    mCetPassword.setInputText("");
                } else {
                    mCetPassword.setInputText(SharedPreferenceService.isRememberPassword() ? userInfo.getPassword() : "");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == R.id.tv_forgot_password) {
            // The typed account is passed as "user_account" only when it passes the email format
            // check; otherwise the reset screen starts without it.
            Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
            String account = mCetEmail.getInputText().trim();
            if (!TextUtils.isEmpty(account) && VerifyUtils.checkEmailFormat(account)) {
                intent.putExtra("user_account", account);
            }
            ActivityUtils.startActivity(this, intent);

        } else if (id == R.id.tv_right) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            // Registration receives the same reason and is started for result with 1014, the
            // request code onActivityResult matches.
            intent.putExtra("register_reason", mLoginReason);
            ActivityUtils.startActivityForResult(this, intent, 1014);
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.ll_remember_me) {
            // The whole row toggles the checkbox, so tapping its label works too.
            mCbRememberMe.setChecked(!mCbRememberMe.isChecked());
        }
    }

    private void login() {
        mAccountId = mCetEmail.getInputText().trim();
        mPassword = mCetPassword.getInputText().trim();
        // checkEmailAndPasswordType decides validity, and a false result stops the login here.
        if (!VerifyUtils.checkEmailAndPasswordType(getActivity(), mAccountId, mPassword)) {
            return;
        }

        // The keyboard is closed before the network check and the loading dialog.
        InputMethodUtils.closeInputMethod(getActivity(), mContentView);
        if (!NetWorkUtils.checkNetWork(getActivity())) {
            ViewUtils.showToast(R.string.s_net_unconnect);
            return;
        }

        showLoadingDialog(false);
        serverLogin();
    }

    private void serverLogin() {
        // The value 1 is ignored; the map body runs on an io thread, and its calls use execute(),
        // which blocks that thread, so every result is in hand before apply returns.
        Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                String packageName = PackageUtils.getPackageName(x.app());
                // The body is read as a string and parsed into a JsonObject; a missing body or
                // errorCode throws, and the error consumer turns that into the login-failed toast.
                String bodyString = ServerManager.getUrlService().
                        loginWithSync(packageName, mAccountId, mPassword).execute().body().string();
                JsonObject jsonObject = new Gson().fromJson(bodyString, JsonObject.class);
                mServerErrorCode = jsonObject.get("errorCode").getAsInt();
                if (mServerErrorCode == 0) {
                    Log.i(TAG, "登录成功");
                    // On success the "result" object is mapped to User. Its type, uid and user
                    // name go into a fresh UserInfo along with the typed account id.
                    JsonObject userJsonObject = jsonObject.getAsJsonObject("result");
                    mLoginUser = new Gson().fromJson(userJsonObject, User.class);
                    /* 保存登录账户，勾选记住我时才保存密码 */
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAccountId(mAccountId);
                    // The password is saved only when the checkbox is ticked; its state is read
                    // from this background thread.
                    userInfo.setPassword(mCbRememberMe.isChecked() ? mPassword : "");
                    userInfo.setType(mLoginUser.getType());
                    userInfo.setUid(mLoginUser.getUid());
                    userInfo.setUserName(mLoginUser.getUserName());
                    SharedPreferenceService.saveUserInfo(userInfo);
                    SharedPreferenceService.setIsLogin(true);
                    //登录后触发下载操作
                    HuaweiStorageManagerService.getInstance().downloadFileByAccount();
                    // The remember flag is stored with the user info, so initView and the email
                    // listener use both on the next visit.
                    SharedPreferenceService.setRememberPassword(mCbRememberMe.isChecked());

                    // The payment query runs only after a successful login. An errorCode of 4 is
                    // logged as already paid and anything else as not paid, and the returned code
                    // stays the same. If this query throws, the error consumer runs even though
                    // the login data above is already stored.
                    String payBodyString = ((ResponseBody) ServerManager.getUrlService().
                            queryPayInfoWithSync(packageName, mAccountId,
                                    "Close_Ad_1",
                                    "Unlock_app_1",
                                    "Close_Ad_2").execute().body()).string();
                    JsonObject payJsonObject = new Gson().fromJson(payBodyString,
                            JsonObject.class);
                    int payErrorCode = payJsonObject.get("errorCode").getAsInt();
                    if (payErrorCode == 4) {
                        Log.i(TAG, "该用户已经支付过");
                    } else {
                        Log.i(TAG, "该用户没有支付过");
                    }
                } else {
                    Log.i(TAG, "登录失败");
                }
                return mServerErrorCode;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer responseCode) throws Exception {
                        closeLoadingDialog();
                        // Code 0 counts as success, 3 shows the email/password error, and any
                        // other value shows the generic login failure.
                        if (responseCode == 0) {
                            processSuccessLogin();
                        } else if (responseCode == 3) {
                            ViewUtils.showToast(R.string.email_password_error);
                        } else {
                            ViewUtils.showToast(R.string.login_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        closeLoadingDialog();
                        ViewUtils.showToast(R.string.login_failed);
                    }
                });
    }

    private void processSuccessLogin() {
        // getActivity() must be non-null when this runs, because it is dereferenced without a
        // check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                Log.i(TAG, "server login success");
                // Reason 0 starts SettingsActivity and keeps this screen open; 1, 2 and 3 report
                // RESULT_OK and close; any other value only closes the dialog.
                if (mLoginReason == 0) {
                    ActivityUtils.startActivity(LoginFragment.this, SettingsActivity.class);
                } else if (mLoginReason == 1 || mLoginReason == 2
                        || mLoginReason == 3) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    finishActivity();
                }
            }
        });
    }

    @Override
    protected void onBackPressed() {
        // Back always reports RESULT_CANCELED before finishing, so a caller waiting for the result
        // sees the login as cancelled.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity;
        // A successful registration (request 1014) counts as a login for reasons 1 to 3 and closes
        // with RESULT_OK; for reason 0 this screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1014) {
            if (mLoginReason == 1 || mLoginReason == 2
                    || mLoginReason == 3) {
                activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
                finishActivity();
            }
        }
    }
}
