/*
 * Keeps a static list of activities in the order callers register them, and uses it to finish
 * activities in bulk or to read the newest and second-newest entries. A separate counter, raised
 * and lowered by callers, reports whether anything is visible. Every start helper passes its
 * explicit target through a lookup that, when the global horizontal flag is set, swaps in a class
 * with a "Horizontal" prefix if that class loads. The helper then launches from an Activity, a
 * Fragment or a plain Context.
 */
package cn.welrara.baselib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.welrara.baselib.data.BaseGlobalValue;

import java.util.ArrayList;

import org.xutils.x;

public class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    /**
     * Registration order is kept: the last element counts as the top activity and the one before
     * it as the previous one. Entries leave only through removeActivity; the finish methods here
     * never remove them.
     */
    private static ArrayList<Activity> sActivitys = new ArrayList<>(10);

    /**
     * Net count of addVisibleCount calls minus reduceVisibleCount calls; callers must pair them or
     * isFront drifts.
     */
    private static int sVisibleCount = 0;


    private ActivityUtils() {
    }

    public static void addActivity(Activity activity) {
        sActivitys.add(activity);
    }

    public static boolean removeActivity(Activity activity) {
        return sActivitys.remove(activity);
    }

    /**
     * Compares exact runtime classes, so every instance of clz stays open while a subclass of clz
     * is finished. Walks from the newest entry to the oldest.
     */
    public static void finishOtherActivities(Class<? extends Activity> clz) {
        if (sActivitys.size() > 0) {
            for (int i = sActivitys.size() - 1; i >= 0; i--) {
                Activity activity = sActivitys.get(i);
                if (activity != null && activity.getClass() != clz) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Finishes every registered activity, newest first; the list is left for removeActivity to
     * shrink.
     */
    public static void finishAllActivity() {
        if (sActivitys.size() > 0) {
            for (int i = sActivitys.size() - 1; i >= 0; i--) {
                Activity activity = sActivitys.get(i);
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }


    public static Activity getTopActivity() {
        if (sActivitys.size() > 0) {
            return sActivitys.get(sActivitys.size() - 1);
        }
        return null;
    }

    /**
     * With entries [A, B, C] this returns B; with fewer than two entries it returns null.
     */
    public static Activity getLastActivity() {
        if (sActivitys.size() >= 2) {
            return sActivitys.get(sActivitys.size() - 2);
        }
        return null;
    }

    public static void addVisibleCount() {
        sVisibleCount++;
    }

    public static void reduceVisibleCount() {
        sVisibleCount--;
    }

    public static boolean isFront() {
        return sVisibleCount > 0;
    }

    /**
     * With the horizontal flag set, a.b.MainActivity becomes a.b.HorizontalMainActivity if that
     * class can be loaded; any lookup failure, or the flag being off, returns the class passed in.
     */
    private static Class<? extends Activity> getActivityClass(Class<? extends Activity> clz) {
        if (BaseGlobalValue.sIsHorizontal) {
            String fullName = clz.getName();
            String simpleName = clz.getSimpleName();
            String horizontalName = fullName.replace(simpleName, "Horizontal" + simpleName);
            try {
                return (Class<? extends Activity>) Class.forName(horizontalName);
            } catch (Exception e) {
                return clz;
            }
        } else {
            return clz;
        }
    }

    /**
     * Rewrites the intent's target in place, so the caller's intent holds the swapped class
     * afterwards. Implicit intents without a component are left untouched, and a load failure only
     * prints a stack trace, keeping the original target.
     */
    private static void processActivityIntent(Context context, Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return;
        }
        try {
            Class<? extends Activity> activityCls = (Class<? extends Activity>) Class.forName(componentName.getClassName());
            activityCls = getActivityClass(activityCls);
            intent.setClass(context, activityCls);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void startActivity(Context context, Class<? extends Activity> clz) {

        if (context == null) {
            return;
        }
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is why only the
        // else branch adds it.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(new Intent(context, getActivityClass(clz)));
        } else {
            Intent intent = new Intent(context, getActivityClass(clz));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        // Runs before the flag and the start call so the intent already points at the resolved
        // class.
        processActivityIntent(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivity(Fragment fragment, Class<? extends Activity> clz) {
        if (fragment == null) {
            return;
        }
        // A fragment not attached to an activity returns null here, and the start is then skipped
        // without notice.
        Context context = fragment.getActivity();
        if (context != null) {
            fragment.startActivity(new Intent(context, getActivityClass(clz)));
        }
    }

    public static void startActivityForResult(Fragment fragment, Class<? extends Activity> clz, int requestCode) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getActivity();
        if (context != null) {
            fragment.startActivityForResult(new Intent(context, getActivityClass(clz)), requestCode);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return;
        }
        processActivityIntent(activity, intent);
        activity.startActivityForResult(intent, requestCode);

    }

    public static void startActivity(Fragment fragment, Intent intent) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getActivity();
        if (context != null) {
            processActivityIntent(context, intent);
            fragment.startActivity(intent);
        }
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getActivity();
        if (context != null) {
            processActivityIntent(context, intent);
            fragment.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * The home intent has no component, so processActivityIntent leaves it as is. If no home
     * activity resolves, moveTaskToBack(false) is used instead, which moves the task only when
     * this activity is its root.
     */
    public static void startHomeLauncher(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo resInfo = intent.resolveActivityInfo(x.app().getPackageManager(), 0);
        if (null != resInfo) {
            startActivity(activity, intent);
        } else {
            activity.moveTaskToBack(false);
        }
    }

    /**
     * Matches by simple class name only, so a class named SignInHubActivity in any package counts.
     */
    public static boolean containtsThridLoginActivity() {
        if (sActivitys.size() > 0) {
            for (int i = sActivitys.size() - 1; i >= 0; i--) {
                Activity activity = sActivitys.get(i);
                if (activity != null && "SignInHubActivity".equals(activity.getClass().getSimpleName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * PackageManager returns null when the package has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
