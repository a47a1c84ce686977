/*
 * Stores and reads string values in a named private shared-preferences file held by the
 * application object.
 */
package com.welrara.mediacenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import momo.cn.edu.fjnu.androidutils.data.CommonValues;

public class SharedUtils {

    public static void saveValue(String sharedPreferencesName, String key, String value) {
        //保存数据
        SharedPreferences sharedPreferences = CommonValues.application.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is stored on disk.
        editor.commit();
    }

    public static String getValue(String sharedPreferencesName, String key) {
        //得到数据
        SharedPreferences sharedPreferences = CommonValues.application.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
        // A key that was never saved reads back as an empty string, never null.
        return sharedPreferences.getString(key, "");
    }
}
