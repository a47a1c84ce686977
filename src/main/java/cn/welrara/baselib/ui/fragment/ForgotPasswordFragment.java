/*
 * Lets a logged-in user change their password. onCreateView binds three password fields and two
 * privacy-link views, and clickView routes taps. resetPassword validates the input on the main
 * thread and copies the accepted passwords into fields. serverResetPassword reads those fields on
 * an io thread, sends the reset request, and hands the resulting error code to the main thread. On
 * code 0, processResetPasswordSuccess updates the stored user info and login flag, starts the
 * per-account download and closes the activity.
 */
package cn.welrara.baselib.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.HuaweiStorageManagerService;
import cn.welrara.baselib.service.ServerManager;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ViewUtils;
import cn.welrara.baselib.view.CommonEditTextView;

import com.welrara.baselib.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.xutils.x;

public class ForgotPasswordFragment extends AppBaseFragment {
    final String TAG = "RegisterFragment";
    private Button mBtnResetPassword;
    private CommonEditTextView mCetOldPassword, mCetNewPassword, mCetConfirmPassword;
    private TextView mTvAgreePrivacy;
    private LinearLayout mLlCheck;

    private String mOldPassword, mNewPassword;
    /**
     * Error code from the last reset response, set to -1 when the request reports an error; the
     * inner subscription writes it and the map function returns it.
     */
    private int mResetPasswordErrorCode = -1;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutRes into mContentView, and every view lookup below goes
        // through it, so super.onCreateView must run first.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        mBtnResetPassword = mContentView.findViewById(R.id.btn_reset_password);
        mCetOldPassword = mContentView.findViewById(R.id.cet_old_password);
        mCetNewPassword = mContentView.findViewById(R.id.cet_new_password);
        mCetConfirmPassword = mContentView.findViewById(R.id.cet_confirm_password);
        mTvAgreePrivacy = mContentView.findViewById(R.id.tv_agree_privacy);
        mLlCheck = mContentView.findViewById(R.id.ll_check);
        return contentView;
    }

    @Override
    public void initView() {
        setTitle(R.string.reset_password);
        showBackIcon();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // Both the privacy text and the row around it open the same link through clickView.
        setOnclickListener(mBtnResetPassword, mTvAgreePrivacy ,mLlCheck);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == R.id.btn_reset_password) { /* 重置密码 */
            resetPassword();
        } else if (id == R.id.iv_back) {
            finishActivity();
        } else if (id == R.id.tv_agree_privacy || id == R.id.ll_check) {
            goToPrivacyWebSite();
        }
    }

    /**
     * Opens the privacy URL string resource with ACTION_VIEW in a new task, so it is handled by
     * whatever app views that link.
     */
    private void goToPrivacyWebSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        ActivityUtils.startActivity(ForgotPasswordFragment.this, intent);
    }

    private void resetPassword() {
        // Inputs are trimmed, so surrounding spaces neither count toward the 6 to 20 length limit
        // nor reach the server.
        String oldPassword = mCetOldPassword.getInputText().trim();
        String newPassword = mCetNewPassword.getInputText().trim();
        String confirmPassword = mCetConfirmPassword.getInputText().trim();

        // Checks run in this order and stop at the first failure with one toast; for example, an
        // old password "abc" is rejected for length before the new and confirm values are
        // compared.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            ViewUtils.showToast(R.string.input_full_tip);
            return;
        }

        if (oldPassword.length() < 6 || oldPassword.length() > 20) {
            ViewUtils.showToast(R.string.password_len_tip);
            return;
        }

        if (newPassword.length() < 6 || newPassword.length() > 20) {
            ViewUtils.showToast(R.string.password_len_tip);
            return;
        }

        if (confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            ViewUtils.showToast(R.string.password_len_tip);
            return;
        }

        // Only the new and confirm passwords must match; nothing stops the new password from
        // equalling the old one.
        if (!confirmPassword.equals(newPassword)) {
            ViewUtils.showToast(R.string.new_confirm_password_not_same);
            return;
        }

        // A false result stops the reset before the loading dialog is shown.
        if (!NetWorkUtils.showNetWorkTip(getActivity())) {
            return;
        }

        showLoadingDialog(false);
        // The background function reads these fields instead of taking arguments, so they must be
        // set before serverResetPassword runs.
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
        serverResetPassword();
    }

    private void serverResetPassword() {
        // The value 1 is ignored; just(1).map only moves the request work onto an io thread.
        Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Anything thrown in this function, including by the request setup, reaches the
                // outer error consumer and shows the failure toast.
                UserInfo userInfo = SharedPreferenceService.getUserInfo();
                // Trampoline schedulers keep subscribing and delivery on the io thread already
                // running this function, and the code set in the callbacks is then returned to the
                // outer chain.
                ServerManager.getUrlService().resetPassword(userInfo.getAccountId(),
                        mOldPassword, PackageUtils.getPackageName(x.app()), mNewPassword).
                        subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline())
                        .subscribe(new Consumer<BaseServerResponse>() {
                    @Override
                    public void accept(BaseServerResponse baseServerResponse) throws Exception {
                        mResetPasswordErrorCode = baseServerResponse.getErrorCode();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors become -1, which falls through to the generic failure
                        // toast.
                        mResetPasswordErrorCode = -1;
                    }
                });
                return mResetPasswordErrorCode;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer responseCode) throws Exception {
                        closeLoadingDialog();
                        // Code 0 counts as success, 6 shows the old-password-error message, and
                        // any other value, including -1, shows the generic failure.
                        if (responseCode == 0) {
                            processResetPasswordSuccess();
                        } else if (responseCode == 6) {
                            ViewUtils.showToast(R.string.old_password_error);
                        } else {
                            ViewUtils.showToast(R.string.reset_password_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                closeLoadingDialog();
                ViewUtils.showToast(R.string.reset_password_failed);
            }
        });
    }

    private void processResetPasswordSuccess() {
        // getActivity() must be non-null when this runs, because it is dereferenced without a
        // check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingDialog();
                UserInfo userInfo = SharedPreferenceService.getUserInfo();
                // The new password is stored only when remember-password is on; otherwise an empty
                // one is saved, so the login screen will not prefill it.
                userInfo.setPassword(SharedPreferenceService.isRememberPassword() ? mNewPassword : "");
                SharedPreferenceService.saveUserInfo(userInfo);
                // The session is marked logged in and the account's file download starts before
                // the screen closes.
                SharedPreferenceService.setIsLogin(true);
                HuaweiStorageManagerService.getInstance().downloadFileByAccount();
                Log.i(TAG, "server login success");
                finishActivity();
            }
        });
    }
}
