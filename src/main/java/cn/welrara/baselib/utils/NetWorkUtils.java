/*
 * Reports whether the device has a connected active network. It can also show a toast through
 * ViewUtils when there is none.
 */
package cn.welrara.baselib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.StringRes;

import com.welrara.baselib.R;

public class NetWorkUtils {

    private NetWorkUtils() {
    }

    /**
     * @param context
     * @return 网络是否可用
     * @brief 网络是否可用
     */
    public static boolean checkNetWork(Context context) {
        // -1 fails the msgResId > 0 check, so this variant never shows a toast.
        return checkNetWork(context, -1);
    }

    /**
     * @param context
     * @return 网络是否可用
     * @brief 网络是否可用
     */
    public static boolean checkNetWork(Context context, @StringRes int msgResId) {
        if (context == null) {
            return false;
        }

        boolean available = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null)
            try {
                NetworkInfo net = conn.getActiveNetworkInfo();
                if (net != null && net.isConnected()) {
                    available = true;
                }
            } catch (Exception e) {
            }

        // A toast appears only for a positive resource id and only while offline; ViewUtils must
        // already hold its app context.
        if (msgResId > 0 && !available) {
            ViewUtils.showToast(msgResId);
        }
        return available;
    }

    public static boolean showNetWorkTip(Context context) {
        return NetWorkUtils.checkNetWork(context, R.string.s_net_unconnect);
    }
}
