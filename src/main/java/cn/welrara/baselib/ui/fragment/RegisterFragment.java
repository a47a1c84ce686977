/*
 * Registers a new account with an email and password, then signs the user in locally. onCreateView
 * finds the views once super has inflated mContentView, and initData reads register_reason from
 * the hosting activity. A tap on btn_register runs register, which validates the input and then
 * calls serverRegisterUser. That method contacts the server on an io thread and then, on the main
 * thread, either saves the user as logged in and leaves the screen according to mRegisterReason,
 * or shows a toast. The privacy box must be checked before registering, and its label colour
 * follows its state.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.bean.User;
import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.service.HuaweiStorageManagerService;
import cn.welrara.baselib.service.ServerManager;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.SettingsActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.InputMethodUtils;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.VerifyUtils;
import cn.welrara.baselib.utils.ViewUtils;
import cn.welrara.baselib.view.CommonEditTextView;

import com.welrara.baselib.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.xutils.x;

/**
 * 功能说明:注册
 * 描述:
 */
public class RegisterFragment extends AppBaseFragment implements CompoundButton.OnCheckedChangeListener {
    final String TAG = "RegisterFragment";
    private TextView mTvLogin;
    private Button mBtnRegister;
    private CommonEditTextView mCetEmail;
    private CommonEditTextView mCetPassword;
    private CommonEditTextView mCetVerifyCode;
    /**
     * Created in initData but given no work of its own; onDestroy still clears its queue.
     */
    private Handler mHandler;
    private CheckBox mCbAgreePrivacy;
    private LinearLayout mLlCheck;
    // 正在倒计时的重发时间
    private int mCurrentResendTime;
    private TextView mTvAgreePrivacy;
    //注册的目的
    private int mRegisterReason = 0;
    //注册类
    private User mRegisterUser;
    //注册错误码记录
    // 用户已经存在 1
    private int mRegisterErrorCode = -1;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_register;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView runs first because the lookups below read mContentView after it
        // returns.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        mTvLogin = mContentView.findViewById(R.id.tv_right);
        mBtnRegister = mContentView.findViewById(R.id.btn_register);
        mCbAgreePrivacy = mContentView.findViewById(R.id.cb_agree_privacy);
        mCetEmail = mContentView.findViewById(R.id.cet_email);
        mCetPassword = mContentView.findViewById(R.id.cet_password);
        mCetVerifyCode = mContentView.findViewById(R.id.cet_verify_code);
        mTvAgreePrivacy = mContentView.findViewById(R.id.tv_agree_privacy);
        mLlCheck = mContentView.findViewById(R.id.ll_check);
        return content;
    }

    @Override
    public void initView() {
        setRightText(R.string.login);
    }

    @Override
    public void initData() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        // Defaults to 0 when the extra is missing, and also stays 0 when there is no activity or
        // intent.
        mRegisterReason = intent.getIntExtra("register_reason", 0);
    }

    @Override
    public void initEvent() {
        setOnclickListener(mTvLogin, mBtnRegister, mTvAgreePrivacy, mLlCheck);
        mCbAgreePrivacy.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.tv_right) {
            finishActivity();
        } else if (v.getId() == R.id.btn_register) {
            register();
        } else if (v.getId() == R.id.tv_agree_privacy) {
            goToPrivacyWebSite();
        } else if (v.getId() == R.id.ll_check) {
            // Tapping the row toggles the box, which fires onCheckedChanged to update the label
            // colour.
            mCbAgreePrivacy.setChecked(!mCbAgreePrivacy.isChecked());
        }
    }

    //转到隐私政策
    private void goToPrivacyWebSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        ActivityUtils.startActivity(this, intent);
    }

    private void register() {
        // Both inputs are trimmed, so leading and trailing spaces never reach validation or the
        // server.
        String email = mCetEmail.getInputText().trim();
        String password = mCetPassword.getInputText().trim();
        if (!VerifyUtils.checkEmailAndPasswordType(getActivity(), email, password)) {
            return;
        }
        //判断email长度 255
        if (email.length() > 255) {
            ViewUtils.showToast(R.string.s_email_length_long);
            return;
        }
        //不能email和密码相同
        if (email.equals(password)) {
            ViewUtils.showToast(R.string.email_password_can_not_same);
            return;
        }
        //未勾选同意隐私政策时不注册
        if (!mCbAgreePrivacy.isChecked()) {
            ViewUtils.showToast(R.string.baselib_agree_privacy);
            return;
        }
        // The keyboard closes before the network check. The loading dialog opens only when
        // showNetWorkTip returns true, so a false result leaves no dialog to close.
        InputMethodUtils.closeInputMethod(getActivity(), mContentView);
        if (NetWorkUtils.showNetWorkTip(getActivity())) {
            showLoadingDialog(false);
            serverRegisterUser(email, password);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mTvAgreePrivacy.setTextColor(Color.WHITE);
        } else {
            mTvAgreePrivacy.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_30));
        }
    }

    private void serverRegisterUser(String email, String password) {
        // just(1) only starts the chain and its value is ignored. map does the request on an io
        // thread, and the result comes back on the main thread.
        Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) {
                        mRegisterUser = new User();
                        mRegisterUser.setAccountId(email);
                        mRegisterUser.setPassword(password);
                        // Trampoline schedulers run this inner subscription on the current io
                        // thread without switching threads, and apply returns mRegisterErrorCode
                        // after subscribe returns. The outer chain therefore gets the code written
                        // by whichever callback below has run.
                        ServerManager.getUrlService().register(PackageUtils.getPackageName(x.app()),
                                mRegisterUser.getAccountId(),
                                mRegisterUser.getPassword(),
                                mRegisterUser.getPhoneModel(),
                                mRegisterUser.getUid()).subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline()).subscribe(new Consumer<BaseServerResponse>() {
                            @Override
                            public void accept(BaseServerResponse baseServerResponse) {
                                mRegisterErrorCode = baseServerResponse.getErrorCode();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                                // A request that throws maps to -1, which ends in the generic
                                // failure toast.
                                mRegisterErrorCode = -1;
                            }
                        });
                        return mRegisterErrorCode;
                    }
                })
                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) {
                        closeLoadingDialog();
                        // Example: code 0 with mRegisterReason 2 saves the user, sets RESULT_OK
                        // and finishes; code 1 shows account_exist; code 5 or -1 shows
                        // register_failed.
                        if (errorCode == 0) {
                            //使用userinfo数据更新本地数据
                            UserInfo info = new UserInfo();
                            // Only account and password were set on mRegisterUser, so user name,
                            // uid and type are whatever a new User returns.
                            info.setAccountId(mRegisterUser.getAccountId());
                            info.setPassword(mRegisterUser.getPassword());
                            info.setUserName(mRegisterUser.getUserName());
                            info.setUid(mRegisterUser.getUid());
                            info.setType(mRegisterUser.getType());
                            //设置已经登陆和保存密码
                            SharedPreferenceService.setIsLogin(true);
                            SharedPreferenceService.setRememberPassword(true);
                            //保存用户信息
                            SharedPreferenceService.saveUserInfo(info);
                            //从服务器上读取照片列表并下载
                            HuaweiStorageManagerService.getInstance().downloadFileByAccount();
                            //注册成功跳转到设置界面
                            if (mRegisterReason == 0) {
                                ActivityUtils.startActivity(RegisterFragment.this, SettingsActivity.class);
                            } else if (mRegisterReason == 1
                                    || mRegisterReason == 2
                                    || mRegisterReason == 3
                                    || mRegisterReason == 4) {
                                // The null check covers the fragment being detached while the
                                // request ran.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                }
                                //finish掉当前界面
                                finishActivity();
                            }
                        } else if (errorCode == 1) {
                            ViewUtils.showToast(R.string.account_exist);
                        } else {
                            ViewUtils.showToast(R.string.register_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // The loading dialog is closed on both the success path and this error
                        // path.
                        closeLoadingDialog();
                        ViewUtils.showToast(R.string.register_failed);
                    }
                });
    }

    @Override
    protected void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            // RESULT_CANCELED on back lets a caller tell this exit apart from the RESULT_OK set
            // after a successful registration.
            activity.setResult(Activity.RESULT_CANCELED);
        }
        finishActivity();
    }
}
