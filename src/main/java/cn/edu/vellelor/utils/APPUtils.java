/*
 * Checks a remote XML descriptor for a newer app version and toggles the enabled state of app
 * components. startUpdateCheck starts an UpdateFindThread whose run calls checkUpdate off the
 * caller's thread. checkUpdate parses the document, compares its version_code with the installed
 * versionCode read through CommonValues.appContext, and sends a broadcast carrying the tip,
 * version name and download path when the server's number is higher. The three static fields are
 * shared by every check and overwritten on each run. CommonValues.appContext must be set before a
 * check runs.
 */
package cn.edu.vellelor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.util.Log;

import cn.edu.vellelor.utils.system.CommonValues;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 整个APP的功能工具类，主要放置各种工具方法
 */
public class APPUtils {
	
	private static final String TAG = "APPUtils";
	/**
	 * These hold the values parsed by the most recent check and are written from the background
	 * thread.
	 */
	private static String updateTip;
	private static String downloadPath;
	private static String updateVersion;
	
	/*
	 * 设置组件的启用状态
	 */
	public static void disableComponent(Context context,Class<?> componentClass){
		ComponentName componentName = new ComponentName(context, componentClass);
		// DONT_KILL_APP keeps the app process running when the component state changes.
		context.getPackageManager().setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	/*
	 * 激活指定组件
	 */
	public static void enableCompoent(Context context,Class<?> componentClass){
		ComponentName componentName = new ComponentName(context,componentClass);
		context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	
	/*
	 * 开始查找是否有更新。
	 */
	public static void startUpdateCheck(Context context,String update_url){
		UpdateFindThread updateFind = new UpdateFindThread(context,update_url);
		// checkUpdate fetches the document over the network, so it runs on this separate thread.
		updateFind.start();
	}
	// 读取更新信息，服务器版本号更高时发送更新广播。
	public static void checkUpdate(Context context,String update_url){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			try{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse(String) treats the argument as a URI and reads the document from it.
			Document document = builder.parse(update_url);
			if(null==document)return;
			Element versionInfo;
			NodeList versionInfolist= document.getElementsByTagName("version_code");
			if(null==versionInfolist||versionInfolist.getLength()<=0)return;
			versionInfo = (Element) versionInfolist.item(0);
			// Non-numeric text throws NumberFormatException, which lands in the catch below, so no
			// broadcast is sent.
			int version_code = Integer.parseInt(versionInfo.getTextContent());
			@SuppressWarnings("deprecation")
			int cur_version_code = CommonValues.appContext.getPackageManager().getPackageInfo(CommonValues.appContext.getPackageName(), 0).versionCode;
			
		    
		    // A missing tag makes item(0) null and getTextContent throws, which also ends the
		    // check before the version comparison.
		    versionInfo = (Element) document.getElementsByTagName("update_descrip").item(0);
		    // Html.fromHtml turns the description's markup into plain text.
		    updateTip = Html.fromHtml(versionInfo.getTextContent()).toString();
		    
		    versionInfo = (Element) document.getElementsByTagName("version_name").item(0);
		    updateVersion = versionInfo.getTextContent();
		    
		    versionInfo = (Element) document.getElementsByTagName("download_path").item(0);
		    
		    downloadPath = versionInfo.getTextContent();
			
		    // For example, installed 3 and server 5 sends the broadcast; equal numbers send
		    // nothing.
		    if(cur_version_code<version_code){
		    	Intent updataIntent = new Intent("cn.edu.vellelor.updateapp");
		    	updataIntent.putExtra("update_tip", updateTip);
		    	updataIntent.putExtra("download_path",downloadPath);
		    	updataIntent.putExtra("update_version", updateVersion);
		    	context.sendBroadcast(updataIntent);
		    }
		}catch(Exception e){
			// Every failure, including network and parse errors, is only logged.
			Log.i(TAG, ""+e);
		}
	}
	
	/**
	 * Holds the context and URL until run finishes the check.
	 */
	static class UpdateFindThread extends Thread{
		private Context context;
		private String url;
		UpdateFindThread(Context context,String update_url){
			this.context = context;
			url = update_url;
		}
		@Override
		public void run() {
			checkUpdate(context, url);
		}
	}
	
}
