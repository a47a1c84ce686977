/*
 * Stand-in for momo.cn.edu.fjnu.androidutils.utils.StorageUtils (a utility library that isn't
 * served): string values kept in one shared-preferences file of CommonValues.application.
 */
package momo.cn.edu.fjnu.androidutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import momo.cn.edu.fjnu.androidutils.data.CommonValues;

public class StorageUtils {
    private static final String PREFERENCES_NAME = "androidutils_storage";

    private static SharedPreferences getPreferences() {
        return CommonValues.application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getDataFromSharedPreference(String key) {
        return getPreferences().getString(key, "");
    }

    public static void saveDataToSharedPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
