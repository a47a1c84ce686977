/*
 * Test screen that builds its whole UI in code. One TextView collects the device model, OS release
 * and screen pixel size, and a ViewUtils instance places it at the center of its RelativeLayout.
 * The Activity uses that layout as its content view.
 */
package cn.edu.vellelor.utils.test;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import cn.edu.vellelor.utils.DeviceInfoUtils;
import cn.edu.vellelor.utils.ViewUtils;

/**
 * 测试获取设备信息的Activity：在屏幕中间列出设备型号、系统版本和屏幕尺寸。
 */
public class DeviceTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView infoText = new TextView(this);
		infoText.setText("设备型号:" + Build.MODEL
				+ "\n系统版本:" + Build.VERSION.RELEASE
				+ "\n屏幕宽度:" + DeviceInfoUtils.getScreenWidth(this)
				+ "\n屏幕高度:" + DeviceInfoUtils.getScreenHeight(this));
		// The text is filled in before the view is handed to ViewUtils, and the layout is set as
		// content only after the view is added.
		ViewUtils viewUtils = new ViewUtils(this);
		viewUtils.addViewToScreenCenter(infoText);
		setContentView(viewUtils.getRelativeLayout());
	}
}
