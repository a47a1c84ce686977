/*
 * Builds and shows a title-less loading dialog with an icon and a message, and closes dialogs that
 * are on screen. The two shorter showLoadingDialog overloads fill in the default loading string
 * and cancelable = true. All three end in the three-argument version. It returns null when the
 * activity is absent or finishing, so callers must null-check the result; closeDialog accepts that
 * null.
 */
package cn.welrara.baselib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.welrara.baselib.R;

public class DialogUtils {
    public static AlertDialog showLoadingDialog(Activity activity) {
        return showLoadingDialog(activity, R.string.s_loading);
    }

    public static AlertDialog showLoadingDialog(Activity activity, @StringRes int msgResId) {
        return showLoadingDialog(activity, msgResId, true);
    }

    public static AlertDialog showLoadingDialog(Activity activity, @StringRes int msgResId, boolean cancelable) {
        // When the activity is missing or finishing, no dialog is built or shown, and the caller
        // gets null instead of a dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Clearing the window background leaves only the inflated layout visible, without the
            // default dialog frame behind it.
            window.setBackgroundDrawable(null);
        }
        View view = View.inflate(activity, R.layout.dialog_progress, null);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        imageView.setImageResource(R.drawable.ic_launcher);
        TextView textView = view.findViewById(R.id.tv_msg);
        textView.setText(msgResId);
        alertDialog.setCancelable(cancelable);
        // One flag drives both back-key cancel and touch-outside cancel, so a non-cancelable
        // dialog can only be closed from code, for example through closeDialog.
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.setView(view);
        alertDialog.show();
        return alertDialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
