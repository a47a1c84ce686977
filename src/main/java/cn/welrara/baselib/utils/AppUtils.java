/*
 * Gathers app-wide helpers that mostly read state from the platform: the current Application
 * through reflection, the app label, notification-listener access, the current process name and a
 * font table. Permission requests go through EasyPermissions, with a rationale string made by
 * formatting a resource with the app label. getPermissionDes turns a list of permission names into
 * one line per permission group. restartApp and killProcess first finish every activity tracked by
 * ActivityUtils, then relaunch or end the process.
 */
package cn.welrara.baselib.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.welrara.baselib.bean.FontTypeInfo;
import cn.welrara.baselib.data.BaseConfigs;

import com.welrara.baselib.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Cached result of getApp; it stays null while reflection fails, so each later call tries
     * again.
     */
    private static Application sApp;

    public static Application getApp() {
        if (sApp != null) return sApp;
        Application mainApp = null;
        try {
            // Reads the hidden static ActivityThread.currentApplication through reflection, so no
            // Context is needed; any failure is swallowed and null is returned.
            Method currentApplication = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentApplication");
            currentApplication.setAccessible(true);
            mainApp = (Application) currentApplication.invoke(null);
        } catch (Exception ignore) {
        }
        sApp = mainApp;
        return mainApp;
    }

    /**
     * @return true已获取 ， false未获取
     */
    public static boolean checkNotificationPermission(Context context) {
        // Returns false for a null context and when the setting is empty or absent.
        if (context == null) return false;
        // The setting holds flattened component names joined by colons, such as
        // "com.x/com.x.Svc:com.y/com.y.Listener"; if any entry belongs to this app's package,
        // access counts as granted.
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // A malformed entry comes back null and is skipped; it does not end the scan.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(context.getPackageName(), cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void showRequestPermission(Fragment fragment, int requestPermissionType) {
        // Each known code asks for its own permission set and passes the same number as the
        // EasyPermissions request code, so results come back under it; for example 1003 asks for
        // CAMERA under code 1003. updateAppName gives an empty rationale when the fragment has no
        // context.
        switch (requestPermissionType) {
            case 1009:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_calendar_open, fragment.getContext()),
                        1009, Manifest.permission.READ_CALENDAR);
                break;
            case 1003:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_camera_open, fragment.getContext()),
                        1003, Manifest.permission.CAMERA);
                break;
            case 1006:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_contact_open, fragment.getContext()),
                        1006, Manifest.permission.READ_CONTACTS);
                break;
            case 1007:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_phone_open, fragment.getContext()),
                        1007, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE
                );
                break;
            case 1005:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_sms_open, fragment.getContext()),
                        1005, Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS);
                break;
            case 1004:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_storage_open, fragment.getContext()),
                        1004, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 1008:
                EasyPermissions.requestPermissions(fragment,
                        updateAppName(R.string.s_permission_location_open, fragment.getContext()),
                        1008, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            // Any other code, 1000 included, asks for the whole BaseConfigs.REQUEST_PERMISSIONS
            // set under request code 1000, with the rationale built as app label, a space, then
            // the generic text.
            default:
                EasyPermissions.requestPermissions(fragment, getAppName(fragment.getContext())
                                + " " + fragment.getString(R.string.s_permission_all_open),
                        1000, BaseConfigs.REQUEST_PERMISSIONS);
                break;
        }
    }

    public static String getPermissionDes(Context context, List<String> permissions) {
        StringBuilder mPermissionBuilder = new StringBuilder();

        // One slot per permission group, set to 1 once that group's text is added, so each group
        // appears at most once. Slots: 0 camera, 1 storage, 2 SMS, 3 contacts, 4 phone, 5
        // location, 6 calendar.
        int[] flagArray = new int[7];
        Arrays.fill(flagArray, 0);

        // For [CAMERA, READ_SMS, SEND_SMS] the result is a newline and space, the camera text,
        // another newline and space, then the SMS text. Names outside these groups are ignored,
        // and an empty list yields an empty string.
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    if (flagArray[6] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_calendar));
                    flagArray[6] = 1;
                    break;
                case Manifest.permission.CAMERA:
                    if (flagArray[0] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_camera));
                    flagArray[0] = 1;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (flagArray[1] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_storage));
                    flagArray[1] = 1;
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    if (flagArray[3] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_contact));
                    flagArray[3] = 1;
                    break;
                case Manifest.permission.READ_SMS:
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_MMS:
                    if (flagArray[2] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_sms));
                    flagArray[2] = 1;
                    break;

                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.CALL_PHONE:
                    if (flagArray[4] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_phone));
                    flagArray[4] = 1;
                    break;

                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (flagArray[5] == 0)
                        mPermissionBuilder.append("\n ")
                                .append(context.getString(R.string.s_permission_location));
                    flagArray[5] = 1;
                    break;
                default:
                    break;
            }
        }
        return mPermissionBuilder.toString();
    }

    /**
     * Returns an empty string, not null, for a null context or a missing label.
     */
    public static String getAppName(Context context) {
        if (context == null) return "";
        PackageManager packageManager = context.getPackageManager();
        CharSequence applicationLabel = packageManager.getApplicationLabel(context.getApplicationInfo());
        return applicationLabel == null ? "" : applicationLabel.toString();
    }

    /**
     * The app label fills the resource's format placeholder; if the resource has none, its text
     * comes back unchanged.
     */
    public static String updateAppName(int resId, Context context) {
        if (context == null) return "";
        String appName = getAppName(context);
        return context.getString(resId, appName);
    }

    public static void restartApp() {
        // Tracked activities are finished before the launcher intent starts. Starting from the
        // application context needs FLAG_ACTIVITY_NEW_TASK.
        ActivityUtils.finishAllActivity();
        Context app = x.app();
        if (app != null) {
            Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(launchIntent);
        }
    }

    public static void killProcess() {
        // Finishing first lets each tracked activity get its finish call before this process's own
        // pid is killed.
        ActivityUtils.finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //        @return The name of the current process.
    public static String getProcessName(Context context) {
        // Tries four sources in order and returns the first that answers: the API 28
        // Application.getProcessName, the hidden ActivityThread.currentProcessName, the
        // running-process entry whose pid matches this one, and finally /proc/<pid>/cmdline.
        // Returns null if the last source throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        try {
            // A hidden API called directly; if it throws on this device, the next source is tried.
            return ActivityThread.currentProcessName();
        } catch (Exception ignore) {
        }

        // Finds this process by pid among the running processes the platform reports.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null && appList.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : appList) {
                if (info != null && info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }

        BufferedReader reader = null;
        try {
            int myPid = android.os.Process.myPid();
            // cmdline holds NUL-separated arguments, so readLine normally returns the whole
            // content, and trim strips leading and trailing NUL characters because they fall below
            // a space.
            reader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            return line;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Maps 1 to the default face, 2 to monospace, 3 to sans serif and 4 to serif, each with its
     * label from resources. Any other value returns null, so callers must check for it.
     */
    public static FontTypeInfo getFontTypeInfo(int fontType, Context context) {
        FontTypeInfo typeInfo = null;
        if (fontType == 1) {
            typeInfo = new FontTypeInfo(fontType, context.getString(R.string.font_type_normal),
                    Typeface.DEFAULT);
        } else if (fontType == 2) {
            typeInfo = new FontTypeInfo(fontType, context.getString(R.string.font_type_monospace),
                    Typeface.MONOSPACE);
        } else if (fontType == 4) {
            typeInfo = new FontTypeInfo(fontType, context.getString(R.string.font_type_serif),
                    Typeface.SERIF);
        } else if (fontType == 3) {
            typeInfo = new FontTypeInfo(fontType, context.getString(R.string.font_type_sans_serif),
                    Typeface.SANS_SERIF);
        }

        return typeInfo;

    }

    public static int getFontStyle(int fontType) {
        // 0 - NORMAL
        // 1 - BOLD
        // 2 - ITALIC
        // 3 - BOLD_ITALIC
        int fontStyle = Typeface.NORMAL;
        // fontType runs one above the Typeface constants listed above, so 3 gives ITALIC (2);
        // values outside 1 to 4 keep NORMAL.
        if (fontType == 1) {
            fontStyle = Typeface.NORMAL;
        } else if (fontType == 2) {
            fontStyle = Typeface.BOLD;
        } else if (fontType == 3) {
            fontStyle = Typeface.ITALIC;
        } else if (fontType == 4) {
            fontStyle = Typeface.BOLD_ITALIC;
        }
        return fontStyle;
    }


}
