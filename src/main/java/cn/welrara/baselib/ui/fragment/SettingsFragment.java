/*
 * Builds the settings screen. initView finds each setting row, shows or hides rows by device type,
 * sets the orientation, full-screen and hide-button switches from SharedPreferenceService, and
 * tags every switch so this fragment can act as one shared listener for all of them. initEvent
 * sends row clicks to clickView, which opens other screens, a store page or a restart prompt. It
 * also sends switch changes to onCheckedChanged, which writes the matching preference and shows a
 * tip when the change only takes effect after a restart. onResume refreshes the account, cloud
 * sync and picture format rows each time the screen comes back, so changes made on other screens
 * appear here.
 */
package cn.welrara.baselib.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.UserInfo;
import cn.welrara.baselib.data.BaseGlobalValue;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.AboutActivity;
import cn.welrara.baselib.ui.activity.FeedbackActivity;
import cn.welrara.baselib.ui.activity.PictureFormatActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.AppUtils;
import cn.welrara.baselib.utils.BaseAppUtils;
import cn.welrara.baselib.utils.DeviceUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.view.SettingSelectView;

import com.welrara.baselib.R;

/**
 * description： 设置页面
 */
public class SettingsFragment extends AppBaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag for the click and result messages below.
     */
    private static final String TAG = "SettingsFragment";

    private SettingSelectView mSsvFeedback;
    private SettingSelectView mSsvAccount;
    private SettingSelectView mSsvCloseAd;
    private SettingSelectView mSsvAppSupport;
    private SettingSelectView mSsvCloudSync;
    private SettingSelectView mSsvSoftwareEvaluation;

    private SettingSelectView mSsvAbout;
    private SettingSelectView mSsvForceHorizontal;
    private SettingSelectView mSsvFullCanvas;
    private SettingSelectView mSsvRestartAPP;
    private SettingSelectView mSsvPictureFormat;
    private SettingSelectView mSsvHideMainActionButton;

    /**
     * Divider views between rows. showAccountView, showCloudSyncView, showAppSupportView and
     * initView show or hide the dividers next to the rows they toggle, so no stray line is left
     * around a hidden row.
     */
    private View mViewCloseAdLine;
    private View mViewAcccountLine;
    private View mViewLineAppSupport;
    private View mViewLineCloudSync;
    private View mViewLineSoftwareEvaluation;
    private View mViewLineForceHorizontal;
    private View mViewLineFullCanvas;


    private boolean mIsHuaweiMarket;


    /**
     * Values stored as view tags on the four switches. onCheckedChanged casts the tag back to int
     * to choose its branch, so every switch wired to this listener must carry one of these tags
     * first.
     */
    private static final int FORCE_HORIZONTAL_TAG = 1;
    private static final int FULL_SCREEN_TAG = 2;
    private static final int CLOUD_SYNC_TAG = 3;
    private static final int HIDE_MAIN_ACTION_TAG = 4;
    private View mViewUnlockLine;

    @Override
    public void initData() {
        // With no attached activity the flag keeps its default of false.
        if (getActivity() == null) {
            return;
        }
        mIsHuaweiMarket = DeviceUtils.isHuaweiOrHonorDevice();
    }

    @Override
    public void initView() {
        setTitle(R.string.settings);
        showBackIcon();
        // Views come from mContentView, the inflated fragment_settings layout returned by
        // getLayoutRes.
        mSsvFeedback = mContentView.findViewById(R.id.ssv_feedback);
        mSsvAccount = mContentView.findViewById(R.id.ssv_account);
        mSsvCloseAd = mContentView.findViewById(R.id.ssv_close_ad);
        mSsvAbout = mContentView.findViewById(R.id.ssv_about);
        mSsvForceHorizontal = mContentView.findViewById(R.id.ssv_force_horizontal);
        mSsvPictureFormat = mContentView.findViewById(R.id.ssv_picture_format);
        mSsvFullCanvas = mContentView.findViewById(R.id.ssv_full_canvas);
        mSsvAppSupport = mContentView.findViewById(R.id.ssv_app_support);
        mSsvCloudSync = mContentView.findViewById(R.id.ssv_cloud_sync);
        mSsvSoftwareEvaluation = mContentView.findViewById(R.id.ssv_software_evaluation);
        mSsvHideMainActionButton = mContentView.findViewById(R.id.ssv_hide_main_op_button);
        mViewCloseAdLine = findViewById(R.id.view_close_ad_line);
        mViewAcccountLine = findViewById(R.id.view_account_line);
        mViewLineAppSupport = findViewById(R.id.view_line_app_support);
        mViewLineCloudSync = findViewById(R.id.view_sync_line);
        mViewLineSoftwareEvaluation = findViewById(R.id.view_line_software_evaluation);
        mSsvRestartAPP = findViewById(R.id.ssv_restart_app);
        mViewLineForceHorizontal = findViewById(R.id.view_line_force_horizontal);
        mViewLineFullCanvas = findViewById(R.id.view_line_full_canvas);

        showCloseAdView();

        showAppSupportView();

        // On devices where the hub check in DeviceUtils is true, the full-canvas and
        // force-horizontal rows and their dividers are removed. Otherwise they are shown
        // explicitly.
        if (DeviceUtils.isIdeaHubDevice()) {
            mSsvFullCanvas.setVisibility(View.GONE);
            mSsvForceHorizontal.setVisibility(View.GONE);
            mViewLineForceHorizontal.setVisibility(View.GONE);
            mViewLineFullCanvas.setVisibility(View.GONE);
        } else {
            mSsvFullCanvas.setVisibility(View.VISIBLE);
            mSsvForceHorizontal.setVisibility(View.VISIBLE);
            mViewLineForceHorizontal.setVisibility(View.VISIBLE);
            mViewLineFullCanvas.setVisibility(View.VISIBLE);
        }


        // Each row holds its own switch with the shared id switch_setting, so the lookup is scoped
        // to the row view to get the right one.
        SwitchCompat switchForceHorizontal = mSsvForceHorizontal.findViewById(R.id.switch_setting);
        // The checked state is set here before initEvent attaches the listener. Doing it in that
        // order keeps this initial sync from writing the preference back.
        switchForceHorizontal.setChecked(SharedPreferenceService.isForceHorizontal());
        switchForceHorizontal.setTag(FORCE_HORIZONTAL_TAG);
        SwitchCompat switchFullCanvas = mSsvFullCanvas.findViewById(R.id.switch_setting);
        switchFullCanvas.setChecked(SharedPreferenceService.isFullScreen());
        switchFullCanvas.setTag(FULL_SCREEN_TAG);
        // The cloud sync switch only gets its tag here. Its checked state is set later, in
        // showCloudSyncView from onResume.
        mSsvCloudSync.getSwitch().setTag(CLOUD_SYNC_TAG);
        SwitchCompat switchHideMainActionButton = mSsvHideMainActionButton.findViewById(R.id.switch_setting);
        // The tag is set before setChecked. onCheckedChanged ignores this programmatic change
        // anyway, because the switch is not pressed.
        switchHideMainActionButton.setTag(HIDE_MAIN_ACTION_TAG);
        switchHideMainActionButton.setChecked(SharedPreferenceService.isHideMainActionButton());
    }

    private void showAccountView() {
        // The account row appears only when one of the two vendor checks passes and the hub check
        // fails. showAppSupportView uses the same rule.
        if ((DeviceUtils.isHuaweiOrHonorDevice() || DeviceUtils.isXiaomiDevice())
                && !DeviceUtils.isIdeaHubDevice()) {
            mSsvAccount.setVisibility(View.VISIBLE);
            mViewAcccountLine.setVisibility(View.VISIBLE);
            if (SharedPreferenceService.isLogin()) {
                UserInfo userInfo = SharedPreferenceService.getUserInfo();
                if (userInfo != null) {
                    // Account types 0 and 3 show the account id, and any other type shows the user
                    // name. For example, a type 3 user sees getAccountId() and a type 1 user sees
                    // getUserName(). A missing UserInfo or a logged-out state clears the value to
                    // an empty string.
                    if (userInfo.getType() == 0
                            || userInfo.getType() == 3) {
                        mSsvAccount.setValue(userInfo.getAccountId());
                    } else {
                        mSsvAccount.setValue(userInfo.getUserName());
                    }
                } else {
                    mSsvAccount.setValue("");
                }
            } else {
                mSsvAccount.setValue("");
            }
        } else {
            mSsvAccount.setVisibility(View.GONE);
            mViewAcccountLine.setVisibility(View.GONE);
        }
    }

    private void showCloudSyncView() {
        if (DeviceUtils.isIdeaHubDevice()) {
            mSsvCloudSync.setVisibility(View.GONE);
            mViewLineCloudSync.setVisibility(View.GONE);
        } else if (DeviceUtils.isHuaweiOrHonorDevice() || DeviceUtils.isXiaomiDevice()) {
            mSsvCloudSync.setVisibility(View.VISIBLE);
            mViewLineCloudSync.setVisibility(View.VISIBLE);
            // On when the user is logged in and BaseAppUtils.isVIP() is true. Because initEvent
            // has already attached the listener, this programmatic change reaches onCheckedChanged
            // with CLOUD_SYNC_TAG.
            mSsvCloudSync.getSwitch().setChecked(SharedPreferenceService.isLogin() && BaseAppUtils.isVIP());
        } else {
            mSsvCloudSync.setVisibility(View.GONE);
            mViewLineCloudSync.setVisibility(View.GONE);
        }
    }

    private void showCloseAdView() {
    }

    private void showAppSupportView() {
        if ((DeviceUtils.isHuaweiOrHonorDevice() || DeviceUtils.isXiaomiDevice())
                && !DeviceUtils.isIdeaHubDevice()) {
            mSsvAppSupport.setVisibility(View.VISIBLE);
            mViewLineAppSupport.setVisibility(View.VISIBLE);
        } else {
            mSsvAppSupport.setVisibility(View.GONE);
            mViewLineAppSupport.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        // The cloud sync, force-horizontal and hide-button rows are not in this list. They respond
        // only through their switches, which are wired below.
        setOnclickListener(mSsvFeedback, mSsvAccount, mSsvCloseAd, mSsvAbout, mSsvPictureFormat,
                mSsvFullCanvas, mSsvAppSupport, mSsvSoftwareEvaluation, mSsvRestartAPP);

        SwitchCompat switchForceHorizontal = mSsvForceHorizontal.findViewById(R.id.switch_setting);
        switchForceHorizontal.setOnCheckedChangeListener(this);
        SwitchCompat switchFullCanvas = mSsvFullCanvas.findViewById(R.id.switch_setting);
        switchFullCanvas.setOnCheckedChangeListener(this);
        mSsvCloudSync.getSwitch().setOnCheckedChangeListener(this);
        mSsvHideMainActionButton.getSwitch().setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_settings;
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == R.id.ssv_feedback) {
            ActivityUtils.startActivity(this, FeedbackActivity.class);
        } else if (id == R.id.iv_back) {
            // iv_back is the back icon shown by showBackIcon in initView.
            finishActivity();
        } else if (id == R.id.ssv_about) {
            Log.i(TAG, "点击了关于");
            ActivityUtils.startActivity(SettingsFragment.this, AboutActivity.class);
        } else if (id == R.id.ssv_picture_format) {
            ActivityUtils.startActivity(SettingsFragment.this, PictureFormatActivity.class);
        } else if (id == R.id.ssv_software_evaluation) {
            Log.i(TAG, "点击了软件评价");
            FragmentActivity activity = getActivity();
            if (null == activity) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="
                    + PackageUtils.getPackageName(activity)));
            // A chooser titled select_app_market lets the user pick which installed store opens
            // the link, instead of using a default handler.
            startActivity(Intent.createChooser(intent, getString(R.string.select_app_market)));
        } else if (id == R.id.ssv_restart_app) {
            Log.i(TAG, "重启APP");
            // Asks for confirmation before restarting. "Yes" calls AppUtils.restartApp, and "No"
            // has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(getActivity(),
                    R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.restart_app_tip)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.restartApp();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These run on every resume, not just once in initView, so a login or purchase done on
        // another screen shows up when the user returns.
        showCloseAdView();
        showAccountView();
        showCloudSyncView();
        // Format code 0 shows PNG and code 1 shows JPG. Any other code leaves the row's current
        // value unchanged.
        if (SharedPreferenceService.getPictureFormat() == 0) {
            mSsvPictureFormat.setValue("PNG");
        } else if (SharedPreferenceService.getPictureFormat() == 1) {
            mSsvPictureFormat.setValue("JPG");
        }

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // The unboxing cast fails if the changed switch carries no tag. This is why initView tags
        // each switch before initEvent attaches the listener.
        int tag = ((int) buttonView.getTag());
        if (tag == FORCE_HORIZONTAL_TAG) {
            // The preference is saved before any early return, so the next launch uses it even
            // when no tip is shown.
            SharedPreferenceService.setForceHorizontal(isChecked);
            if (isChecked) {
                // The tip appears only when the requested mode differs from the current one in
                // BaseGlobalValue.sIsHorizontal. For example, turning the switch on while already
                // in landscape saves true and returns silently. Turning it on while in portrait
                // shows restart_app_enter_landscape.
                if (BaseGlobalValue.sIsHorizontal) {
                    //如果已经是横屏的，就不再修改
                    return;
                }
                new AlertDialog.Builder(getActivity(),
                        R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.restart_app_enter_landscape)
                        .setNegativeButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create().show();
            } else {
                // Turning the switch off while already in portrait needs no tip.
                if (!BaseGlobalValue.sIsHorizontal) {
                    return;
                }
                new AlertDialog.Builder(getActivity(),
                        R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(R.string.tip)
                        .setMessage(R.string.restart_app_enter_portrait)
                        .setNegativeButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create().show();
            }
        } else if (tag == FULL_SCREEN_TAG) {
            // Same pattern as the orientation branch: the value is always saved, and a tip appears
            // only when the choice differs from BaseGlobalValue.sIsFullScreen.
            SharedPreferenceService.setFullScreen(isChecked);
            if (isChecked) {
                if (BaseGlobalValue.sIsFullScreen) {
                    return;
                }
                new AlertDialog.Builder(getActivity(),
                        R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.draw_for_fullscreen_tip)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();
            } else {
                if (!BaseGlobalValue.sIsFullScreen) {
                    return;
                }
                new AlertDialog.Builder(getActivity(),
                        R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.draw_for_close_fullscreen_tip)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();
            }
        } else if (tag == HIDE_MAIN_ACTION_TAG) {
            // isPressed is true only while the user is touching the switch. Changes made with
            // setChecked, such as the one in initView, are therefore never saved here.
            if (!buttonView.isPressed()) {
                //只能由用户主动变化才触发，不能是响应式编程变化
                return;
            }
            SharedPreferenceService.setHideMainActionButton(isChecked);
        }
    }


    /**
     * 从某些Activity获取到结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK with request code 1017 (login) or 1018 (purchase) gets an extra log line.
        // Any other result is only logged by its request code.
        Log.i(TAG, "onActivityResult->requestCode:" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1017) {
                //请求登录成功
                Log.i(TAG, "云同步请求登录成功");
            } else if (requestCode == 1018) {
                //购买成功
                Log.i(TAG, "购买云同步服务成功");
            }
        }
    }
}
