/*
 * Builds a test screen of nine buttons placed through ViewUtils and wires five of them to calls
 * into the project's utility classes. onCreate runs initView, then initEvent, then sets the
 * ViewUtils layout as content. That order matters because initEvent dereferences the buttons and
 * setContentView reads viewUtils, and initView creates both. Results are shown in a dialog,
 * printed to standard output, or come as side effects such as sending a message and starting
 * activities; the other four buttons get no listener.
 */
package cn.edu.vellelor.utils.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import cn.edu.vellelor.utils.InnerActivityUtils;
import cn.edu.vellelor.utils.NetWorkUtils;
import cn.edu.vellelor.utils.OPUtils;
import cn.edu.vellelor.utils.SMSUtils;
import cn.edu.vellelor.utils.ViewUtils;
import cn.edu.vellelor.utils.domain.SMSInfo;

/**
 * 测试工具类的Activity
 */
public class TestActivity extends Activity {

	/**
	 * One field per grid cell; initView creates and positions each one with the index that matches
	 * its name in the 0-8 scheme.
	 */
	private Button topLeftButton, topCenterButton, topRightButton;
	private Button leftCenterButton, centerButton, rightCenterButton;
	private Button bottomLeftButton, bottomCenterButton, bottomRightButton;
	
	/**
	 * Holds the layout that every button is added to; it is created first in initView because all
	 * later addView and setViewPosition calls go through it.
	 */
	private ViewUtils viewUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		initEvent();
		
		setContentView(viewUtils.getRelativeLayout());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initView() {
		viewUtils = new ViewUtils(this);
		
		// 位置编号: 0-8 依次为左上、顶部中间、右上、左中、中间、右中、左下、底部中间、右下
		centerButton = new Button(this);
		centerButton.setText("中间");
		viewUtils.addView(centerButton);
		viewUtils.setViewPosition(centerButton, 4);
		
		topLeftButton = new Button(this);
		topLeftButton.setText("左上角");
		viewUtils.addView(topLeftButton);
		viewUtils.setViewPosition(topLeftButton, 0);
		
		topCenterButton = new Button(this);
		topCenterButton.setText("顶部中间");
		viewUtils.addView(topCenterButton);
		viewUtils.setViewPosition(topCenterButton, 1);
		
		topRightButton = new Button(this);
		topRightButton.setText("右上角");
		viewUtils.addView(topRightButton);
		viewUtils.setViewPosition(topRightButton, 2);
		
		leftCenterButton = new Button(this);
		leftCenterButton.setText("左中间");
		viewUtils.addView(leftCenterButton);
		viewUtils.setViewPosition(leftCenterButton, 3);
		
		rightCenterButton = new Button(this);
		rightCenterButton.setText("右中间");
		viewUtils.addView(rightCenterButton);
		viewUtils.setViewPosition(rightCenterButton, 5);
		
		bottomLeftButton = new Button(this);
		bottomLeftButton.setText("左下角");
		viewUtils.addView(bottomLeftButton);
		viewUtils.setViewPosition(bottomLeftButton, 6);
		
		bottomCenterButton = new Button(this);
		bottomCenterButton.setText("底部中间");
		viewUtils.addView(bottomCenterButton);
		viewUtils.setViewPosition(bottomCenterButton, 7);
		
		bottomRightButton = new Button(this);
		bottomRightButton.setText("右下角");
		viewUtils.addView(bottomRightButton);
		viewUtils.setViewPosition(bottomRightButton, 8);
	}
	
	/**
	 * Attaches click listeners; it must run after initView, since every button referenced here is
	 * still null until then.
	 */
	public void initEvent() {
		
		// 操作工具类测试
		topLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OPUtils.showProgressDialog(TestActivity.this); // 显示进度条
			}
		});
		
		// 网络工具类测试
		topCenterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 获取网络连接状态
				boolean isnetWorkAvailable = NetWorkUtils.haveInternet(TestActivity.this);
				// Two separate connectivity checks are queried so the dialog can show both; their
				// labels below are identical, so the first line is haveInternet and the second is
				// isnetWorkAviable.
				boolean isAnyNetworkConnected = NetWorkUtils.isnetWorkAviable(TestActivity.this);
				
				// 获得本地IP地址
				String ipAddress = NetWorkUtils.getLocalIpAddress();
				
				// 检查WIFI状态
				boolean isWifiActive = NetWorkUtils.isWIFIActive(TestActivity.this);
				// 获得本地Mac地址
				String macAddress = NetWorkUtils.getLocalMacAddress(TestActivity.this);
				// 获得WIFI状态下的IP地址
				String wifi_ip = NetWorkUtils.getWifiIP(TestActivity.this);
				
				// All six values are read at click time, so each click reflects the current
				// network state.
				new AlertDialog.Builder(TestActivity.this)
				.setTitle("网络信息")
				.setMessage("网络是否连接:" + isnetWorkAvailable
						+ "\n网络是否连接:" + isAnyNetworkConnected
						+ "\n获取本地IP地址:" + ipAddress
						+ "\nWIFI是否连接:" + isWifiActive
						+ "\n当前设备Mac地址：" + macAddress
						+ "\nWIFI下的IP地址:" + wifi_ip)
				.show();
			}
		});
		
		// 短信工具测试
		topRightButton.setText("短信工具测试");
		// The text set just above replaces the label given in initView, so this cell reads as the
		// SMS test.
		topRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends to the fixed test number using the base context rather than the activity;
				// the next call then reads the inbox through its content URI string.
				SMSUtils.sendSMS(getBaseContext(), "13900000000", "lovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelovelove爱你");
				
				// 获取收件箱所有短信
				List<SMSInfo> list = SMSUtils.getSMS(getBaseContext(), "content://sms/inbox");
				
				// Each inbox record goes to standard output as date, name, number, body and type
				// joined by colons.
				for (SMSInfo smsInfo : list) {
					System.out.println(smsInfo.getDate() + ":" + smsInfo.getName() + ":" + smsInfo.getPhoneNumber() + ":" + smsInfo.getSmsBody() + ":" + smsInfo.getType());
				}
				
			}
		});
		
		// 调用内置Activity
		leftCenterButton.setText("启动内置Activity");
		// One click fires four InnerActivityUtils calls in a row, each given this activity as
		// context.
		leftCenterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 访问网络
				InnerActivityUtils.accessUrl(TestActivity.this, "http://www.baidu.com");
				// 调用拨号界面
				InnerActivityUtils.dialPhoneNumber(TestActivity.this, "13900000000");
				// 发送邮件
				InnerActivityUtils.sendEmail(TestActivity.this, "user@mail.example");
				// 通用的搜索
				InnerActivityUtils.searchContent(TestActivity.this, "Love");
			}
		});
		
		// 图片下载
		centerButton.setText("启动图片下载");
		// Despite the label set above, the click opens DeviceTestActivity through
		// OPUtils.startActivity.
		centerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 启动获取设备信息Activty
				OPUtils.startActivity(TestActivity.this, DeviceTestActivity.class);
				
			}
		});
	}
	
}
