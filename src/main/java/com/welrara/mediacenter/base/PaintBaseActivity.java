/*
 * Base activity for paint pages that share a title bar. onCreate sets the subclass's layout,
 * injects @ViewInject fields through xUtils, wires the back icon and then calls init. The activity
 * is the click listener for registered views: the back icon goes to onBackEvent, which finishes by
 * default, and every other view goes to onViewClick. Title helpers look up bar views by id and do
 * nothing when the layout lacks them. The class also holds one loading dialog and one reusable
 * permission tip dialog. Runtime permission results go through EasyPermissions, either to
 * onPermissionGranted or to a dialog that points to the app's settings.
 */
package com.welrara.mediacenter.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.DialogUtils;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.activity.AppBaseActivity;
import com.welrara.mediacenter.data.Configs;
import com.welrara.mediacenter.dialog.LoadingDialog;

import java.util.List;

import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 绘画相关页面的基础父类Activity
 */
public abstract class PaintBaseActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * 请求权限提示弹窗
     */
    private AppCommonTipDialog mRequestPermissionTipDialog;

    /**
     * 加载弹窗
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set before injection and before setBackListener, because both look up views
        // in it.
        setContentView(getLayoutRes());
        x.view().inject(this);
        setBackListener();
        // init runs last, so subclasses see injected fields and a wired back icon.
        init();
    }

    /**
     * 页面布局
     *
     * @return 布局id
     */
    @Override
    public abstract int getLayoutRes();

    /**
     * 页面初始化
     */
    @Override
    public abstract void init();

    /**
     * 设置返回键
     */
    @Override
    public void setBackListener() {
        ImageView ivBack = findViewById(R.id.iv_page_back);
        // Layouts without a back icon are allowed; the method then does nothing.
        if (ivBack == null) {
            return;
        }
        ivBack.setOnClickListener(this);
    }

    /**
     * 设置页面标题
     *
     * @param titleRes 标题资源id
     */
    public void setTitleConfig(@StringRes int titleRes) {
        // Defaults the title color to black.
        setTitleConfig(titleRes, Color.BLACK);
    }

    /**
     * 设置页面标题
     *
     * @param titleRes 标题资源id
     * @param color    标题颜色
     */
    public void setTitleConfig(@StringRes int titleRes, @ColorInt int color) {
        TextView tvTitle = findViewById(R.id.tv_page_title);
        if (tvTitle == null) {
            return;
        }
        // The title view is made visible here, so it appears even if the layout starts it hidden.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleRes);
        tvTitle.setTextColor(color);
    }

    /**
     * 设置页面标题
     *
     * @param title 标题
     * @param color 标题颜色
     */
    public void setTitleConfig(String title, @ColorInt int color) {
        TextView tvTitle = findViewById(R.id.tv_page_title);
        if (tvTitle == null) {
            return;
        }
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
    }

    /**
     * 设置右边文字
     *
     * @param textRes 文字资源id
     */
    public void setTitleRightTextConfig(@StringRes int textRes) {
        // Defaults the right-hand text color to the dark grey #202020.
        setTitleRightTextConfig(textRes, Color.parseColor("#202020"));
    }

    /**
     * 设置右边文字
     *
     * @param textRes 文字资源id
     * @param color   颜色
     */
    public void setTitleRightTextConfig(@StringRes int textRes, @ColorInt int color) {
        TextView tvRightText = findViewById(R.id.tv_page_right);
        if (tvRightText == null) {
            return;
        }
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setTextColor(color);
        tvRightText.setText(textRes);
    }

    /**
     * 设置title背景色
     *
     * @param color 颜色
     */
    public void setTitleBackgroundColor(@ColorInt int color) {
        RelativeLayout layoutTitle = findViewById(R.id.layout_title_container);
        if (layoutTitle == null) {
            return;
        }
        layoutTitle.setBackgroundColor(color);
    }

    /**
     * 设置返回键icon
     *
     * @param iconRes 资源id
     */
    public void setBackIcon(@DrawableRes int iconRes) {
        ImageView ivBack = findViewById(R.id.iv_page_back);
        if (ivBack == null) {
            return;
        }
        ivBack.setImageResource(iconRes);
    }

    /**
     * 点击事件分发，返回键单独处理
     *
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back icon is handled here and never reaches onViewClick.
        if (id == R.id.iv_page_back) {
            onBackEvent();
        } else {
            onViewClick(v, id);
        }
    }

    /**
     * 子类重写此方法即可实现返回键逻辑
     */
    public void onBackEvent() {
        // The default back behaviour closes the page; subclasses override this to handle back
        // differently.
        finish();
    }

    /**
     * 页面视图点击事件
     *
     * @param v  视图
     * @param id id
     */
    public void onViewClick(View v, int id) {

    }

    /**
     * 监听
     *
     * @param views 多个视图
     */
    public void setClickListener(View... views) {
        for (View view : views) {
            // Null views are skipped, so optional views can be passed without checks.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 显示加载
     */
    public void showLoadingDialog() {
        showLoadingDialog(R.string.s_loading);
    }

    /**
     * 显示加载
     *
     * @param message 加载文案
     */
    public void showLoadingDialog(@StringRes int message) {
        showLoadingDialog(message, true);
    }

    /**
     * 显示加载
     *
     * @param cancelable 是否可以点击其他地方消失
     */
    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(R.string.s_loading, cancelable);
    }

    /**
     * 显示加载
     *
     * @param messageRes prompt 提示文字
     */
    public void showLoadingDialog(@StringRes int messageRes, boolean cancelable) {
        // While a loading dialog is showing, further calls return without changing it, so a new
        // message or cancel flag is ignored until closeLoadingDialog is called. Example:
        // showLoadingDialog(R.string.a) followed by showLoadingDialog(R.string.b) keeps text a.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        // A dialog that still exists but is no longer showing is closed and dropped before a fresh
        // one is built.
        closeLoadingDialog();
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(cancelable);
        // Both flags follow cancelable: false blocks dismissal by outside touches and by the back
        // key.
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setDesMessage(messageRes);
        mLoadingDialog.show();
    }

    /**
     * 关闭加载
     */
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(mLoadingDialog);
        // Clearing the reference makes the next showLoadingDialog build a new dialog.
        mLoadingDialog = null;
    }

    /**
     * 隐藏右侧icon
     */
    public void hideRightIcon() {
        ImageView ivRight = findViewById(R.id.iv_page_right);
        if (ivRight == null) {
            return;
        }
        ivRight.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads these results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only these six request codes are forwarded, and only when the granted list has as many
        // entries as Configs.STORAGE_PERMISSIONS. For example, with two storage permissions and
        // one granted, nothing is forwarded.
        if (requestCode == 1002 ||
                requestCode == 1003 ||
                requestCode == 1007 ||
                requestCode == 1004 ||
                requestCode == 1005 ||
                requestCode == 1006) {
            if (perms.size() == Configs.STORAGE_PERMISSIONS.length) {
                onPermissionGranted(requestCode);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Shown for every denial whatever the request code. The positive button opens this app's
        // details page in system settings, and cancel simply closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_agree_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.go_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI carrying this app's package name selects which app's details
                    // page opens.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    ActivityUtils.startActivity(PaintBaseActivity.this, intent);
                })
                .show();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Answers false for every permission, replacing the platform's per-permission answer.
        return false;
    }

    public void onPermissionGranted(int requestCode) {

    }

    public void onPermissionDeny(int requestCode) {

    }

    public void showPermissionRequestTipDialog(String permissionName, String requestReason, AppCommonTipDialog.OnConfirmListener confirmListener) {
        // The dialog is built once and reused. Title, yes and no texts are set only at creation,
        // while the message and the confirm listener are replaced on every call.
        if (mRequestPermissionTipDialog == null) {
            mRequestPermissionTipDialog = new AppCommonTipDialog(PaintBaseActivity.this);
            mRequestPermissionTipDialog.setCancelable(true);
            mRequestPermissionTipDialog.setCustomTitle(R.string.permission_request);
            // The message is the permission-name line, a blank line, then the reason line, each
            // formatted from a string resource.
            mRequestPermissionTipDialog.setCustomMessage(getString(R.string.permission_name, permissionName) + "\n\n" + getString(R.string.request_reason, requestReason));
            mRequestPermissionTipDialog.setYesText(R.string.ok);
            mRequestPermissionTipDialog.setNoText(R.string.cancel);
        } else {
            mRequestPermissionTipDialog.setCustomMessage(getString(R.string.permission_name, permissionName) + "\n\n" + getString(R.string.request_reason, requestReason));
        }
        mRequestPermissionTipDialog.setConfirmListener(confirmListener);
        // AppCommonTipDialog applies its settings when shown, so the new message takes effect on
        // this show.
        mRequestPermissionTipDialog.show();
    }
}
