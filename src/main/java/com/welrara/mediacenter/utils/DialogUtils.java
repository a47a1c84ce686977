/*
 * Keeps at most one loading dialog in a static field, closing the previous one before a new one is
 * shown.
 */
package com.welrara.mediacenter.utils;

import android.app.Activity;

import com.welrara.mediacenter.dialog.LoadingDialog;

/**
 * 全局唯一的加载框：显示新的加载框前关闭前一个
 */
public class DialogUtils {

    private static LoadingDialog sLoadingDialog;

    public static void showLoadingDialog(Activity activity, boolean cancelable) {
        // Closing comes before the activity check, so a null or finishing activity still dismisses
        // the old dialog and leaves none shown.
        closeLoadingDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new LoadingDialog(activity);
        sLoadingDialog.setCancelable(cancelable);
        sLoadingDialog.setCanceledOnTouchOutside(cancelable);
        sLoadingDialog.show();
    }

    public static void closeLoadingDialog() {
        cn.welrara.baselib.utils.DialogUtils.closeDialog(sLoadingDialog);
        sLoadingDialog = null;
    }
}
