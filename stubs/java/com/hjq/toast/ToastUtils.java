/*
 * Stand-in for com.hjq.toast.ToastUtils (a toast library that isn't served): the members
 * cn.welrara.baselib.utils.ViewUtils calls, showing a plain android Toast with the view set last.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static View sView;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setView(View view) {
        sView = view;
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        if (sView != null) {
            toast.setView(sView);
        }
        toast.show();
    }
}
