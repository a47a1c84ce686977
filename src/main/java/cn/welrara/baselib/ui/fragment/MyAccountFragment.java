/*
 * Shows the account screen, which offers password reset, logout and account deletion. The reset
 * entry and its divider line are shown only while the stored user info has type 0, and that check
 * is redone on every resume. Logout and deletion each ask for confirmation through a dialog that
 * is built once and then reused. Confirming logout clears the login flag and opens
 * SettingsActivity. Confirming deletion depends on the account type: type 3 is only logged out
 * locally, while types 0, 1 and 2 are deleted on the server first and are logged out only if the
 * server reports success.
 */
package cn.welrara.baselib.ui.fragment;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.ForgotPasswordActivity;
import cn.welrara.baselib.ui.activity.SettingsActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ServerUtils;
import cn.welrara.baselib.utils.ViewUtils;
import cn.welrara.baselib.view.SettingSelectView;

import com.welrara.baselib.R;

/**
 * Function: 我的账户Fragment
 */
public class MyAccountFragment extends AppBaseFragment {
    private static final String TAG = "MyAccountFragment";

    private SettingSelectView mSsvResetPassword;
    private SettingSelectView mSsvExitLogin;
    private SettingSelectView mSsvDeleteAccount;
    private View mViewResetPasswordLine;
    private AlertDialog mExitLoginDialog;
    private AlertDialog mDeleteAccountDialog;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.my_account);
        // onResume uses mSsvResetPassword and mViewResetPasswordLine without null checks, so these
        // lookups must run before the fragment resumes.
        mSsvResetPassword = findViewById(R.id.ssv_reset_password);
        mSsvExitLogin = findViewById(R.id.ssv_exit_login);
        mViewResetPasswordLine = findViewById(R.id.view_reset_password_line);
        mSsvDeleteAccount = findViewById(R.id.ssv_delete_account);
    }

    @Override
    public void initEvent() {
        setOnclickListener(mSsvExitLogin, mSsvResetPassword, mSsvDeleteAccount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_my_account;
    }

    @Override
    public void clickView(View v) {
        // Dispatches on the id of the clicked view, so each registered view needs its own branch
        // here.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.ssv_reset_password) {
            Log.i(TAG, "重置密码");
            ActivityUtils.startActivity(this, ForgotPasswordActivity.class);
        } else if (id == R.id.ssv_exit_login) {
            Log.i(TAG, "退出登录");
            exitLogin();
        } else if (id == R.id.ssv_delete_account) {
            Log.i(TAG, "删除账户");
            deleteAccount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is read again on every resume, so a change of login type is reflected when
        // the user returns to this screen.
        UserInfo userInfo = SharedPreferenceService.getUserInfo();
        // 只有邮箱登录(type 0)才可重置密码
        if (userInfo != null && userInfo.getType() == 0) {
            mSsvResetPassword.setVisibility(View.VISIBLE);
            mViewResetPasswordLine.setVisibility(View.VISIBLE);
        } else {
            mSsvResetPassword.setVisibility(View.GONE);
            mViewResetPasswordLine.setVisibility(View.GONE);
        }
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // The dialog is built on the first request and kept in the field, and each later request
        // shows the same instance.
        if (mExitLoginDialog == null) {
            mExitLoginDialog = new AlertDialog.Builder(getActivity()
                    , R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.logout_confirm))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login flag is cleared before SettingsActivity is started, so
                            // that screen already sees the user as logged out.
                            SharedPreferenceService.setIsLogin(false);
                            ActivityUtils.startActivity(MyAccountFragment.this, SettingsActivity.class);
                        }
                    }).setNegativeButton(getString(R.string.no), null)
                    .create();
        }
        mExitLoginDialog.show();
    }

    /**
     * 删除账户
     */
    private void deleteAccount() {
        if (mDeleteAccountDialog == null) {
            mDeleteAccountDialog = new AlertDialog.Builder(getActivity()
                    , R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(getString(R.string.confirm_delete_account))
                    .setMessage(getString(R.string.delete_account_tip))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user info is read when the user confirms, not when the dialog is
                            // built, so the cached dialog always acts on the current account; if
                            // no user info is stored, nothing happens.
                            UserInfo userInfo = SharedPreferenceService.getUserInfo();
                            if (userInfo != null) {
                                int type = userInfo.getType();
                                // Type 3 makes no server call and only clears the local login
                                // state. A type other than 0 to 3 matches no branch, so confirming
                                // does nothing.
                                if (type == 3) {
                                    Log.i(TAG, "deleteAccount->手机号登录");
                                    SharedPreferenceService.setIsLogin(false);
                                    ActivityUtils.startActivity(MyAccountFragment.this, SettingsActivity.class);
                                } else if (type == 0) {
                                    Log.i(TAG, "deleteAccount->邮箱登录");
                                    deleteUser(userInfo.getAccountId());
                                } else if (type == 1) {
                                    Log.i(TAG, "deleteAccount->华为账号登录");
                                    deleteUser(userInfo.getAccountId());
                                } else if (type == 2) {
                                    Log.i(TAG, "deleteAccount->QQ账号登录");
                                    deleteUser(userInfo.getAccountId());
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.no), null)
                    .create();
        }
        mDeleteAccountDialog.show();
    }

    /**
     * The server delete receives this app's package name and the account id. Both callbacks close
     * the loading dialog first, so it never stays on screen after a reply.
     */
    private void deleteUser(String userId) {
        showLoadingDialog(false);
        ServerUtils.deleteUser(PackageUtils.getPackageName(getActivity()), userId, new OnServerCallback() {
            @Override
            public void onSuccess(BaseServerResponse response) {
                closeLoadingDialog();
                SharedPreferenceService.setIsLogin(false);
                ActivityUtils.startActivity(MyAccountFragment.this, SettingsActivity.class);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                closeLoadingDialog();
                // On failure the login flag is left as it was, so the user stays logged in on this
                // screen.
                ViewUtils.showToast(R.string.delete_failed);
            }
        });
    }

}
