/*
 * Stand-in for momo.cn.edu.fjnu.androidutils.data.CommonValues (a utility library that isn't
 * served): the application the library's helpers work with; the app sets it at start.
 */
package momo.cn.edu.fjnu.androidutils.data;

import android.app.Application;

public class CommonValues {
    public static Application application;
}
