/*
 * Stand-in for momo.cn.edu.fjnu.androidutils.utils.ToastUtils (a utility library that isn't
 * served): shows a short android Toast through CommonValues.application.
 */
package momo.cn.edu.fjnu.androidutils.utils;

import android.widget.Toast;

import momo.cn.edu.fjnu.androidutils.data.CommonValues;

public class ToastUtils {
    public static void showToast(String msg) {
        Toast.makeText(CommonValues.application, msg, Toast.LENGTH_SHORT).show();
    }
}
