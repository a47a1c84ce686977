/*
 * Holds process-wide static values that the utility classes share. Every field starts as null or
 * zero until the caller assigns it.
 */
package cn.edu.vellelor.utils.system;

import android.content.Context;
import android.widget.Toast;

/*
 * 工具类共用的全局值。本库中没有代码给它们赋值：使用OPUtils的toast、存取方法和ViewUtils的dp、缩放方法之前，由使用者赋值。
 */
public class CommonValues {

	public static Context appContext;
	public static Toast appToast;
	// 屏幕密度（dp到px的倍数）
	public static float denstity;
	public static int screenPixWidth;
	public static int screenPixHeight;

	private CommonValues() {
		super();
	}
}
