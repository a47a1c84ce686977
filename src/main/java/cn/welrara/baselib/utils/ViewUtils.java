/*
 * Shows centred custom toasts using an application context held in a static field. Each call picks
 * either the platform Toast or the ToastUtils library. initAppContext must run before any
 * showToast, because both overloads read sAppContext directly; initToast sets up the library used
 * on the other path. When notifications are allowed, one system Toast is reused, and a
 * still-attached one is cancelled so the new message replaces it. When notifications are blocked,
 * the library toast is used instead.
 */
package cn.welrara.baselib.utils;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.welrara.baselib.R;
import com.hjq.toast.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    /**
     * Shared system toast kept between calls, so a new message can cancel the one still on screen.
     */
    private static Toast sToast;
    /**
     * Set by initAppContext; while it is null, showToast throws.
     */
    private static Context sAppContext;

    private ViewUtils() {
        throw new RuntimeException("can not instance it");
    }

    public static void showToast(@StringRes int resId) {
        showToast(sAppContext.getString(resId));
    }

    public static void showToast(final String message) {
        if (isUseSystemToast(sAppContext)) {
            if (sToast == null) {
                sToast = Toast.makeText(sAppContext, "", Toast.LENGTH_SHORT);
            } else {
                View view = sToast.getView();
                // A toast whose view is not attached to a window is recreated; one still attached
                // is cancelled first so the new text replaces it without queueing.
                if (view == null || view.getWindowToken() == null) {
                    sToast = Toast.makeText(sAppContext, "", Toast.LENGTH_SHORT);
                } else {
                    sToast.cancel();
                }
            }
            sToast.setGravity(Gravity.CENTER, 0, 0);
            sToast.setView(getToastView(sAppContext, message));
            sToast.show();
        } else {
            // This path is taken whenever isUseSystemToast reports that notification posting is
            // blocked.
            ToastUtils.setView(getToastView(sAppContext, message));
            ToastUtils.show(message);
        }
    }

    public static boolean isUseSystemToast(Context ctx) {
        // From API 24 the public areNotificationsEnabled answers directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starts true, so any reflection failure below keeps the system toast in use.
            boolean canNotify = true;
            AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            String pkg = ctx.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden APIs, so they are reached by reflection
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                Object result = checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
                // Only MODE_ALLOWED counts as permitted; any other mode counts as blocked.
                canNotify = ((int) result) == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
            }
            return canNotify;
        }
        // Reached below API 19, and on API 24+ when notifications are enabled.
        return true;
    }

    private static View getToastView(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        TextView textView = view.findViewById(R.id.tv_content);
        textView.setText(message);
        return view;
    }

    public static void initToast(Application app) {
        ToastUtils.init(app);
    }

    /**
     * The value outlives every screen, so an application context fits here better than an
     * Activity.
     */
    public static void initAppContext(Context context) {
        sAppContext = context;
    }
}
