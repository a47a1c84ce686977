/*
 * Static helpers for empty checks, per-key SharedPreferences strings, starting activities and
 * services, toasts and a progress dialog. The toast methods all reuse the single
 * CommonValues.appToast, and the preference methods use CommonValues.appContext, so both must be
 * set first. mProgressDialog keeps only the dialog from the latest showProgressDialog call, which
 * is the one closeProgressDialog dismisses.
 */
package cn.edu.vellelor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.vellelor.utils.system.CommonValues;

public class OPUtils {

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private OPUtils() {
		super();
	}

	// 在安卓集合中，发现对象为空，或者数组为空
	public static boolean isNull(Object[] arr) {
		return (null == arr || arr.length == 0);
	}

	/**
	 * 全局判断字符串是否为空的方法。
	 */
	public static boolean isEmpty(String str) {
		// "".equals(null) is false, so a null string safely falls through to the second check.
		return "".equals(str) || str == null;
	}
	
	/**
	 * A null array or no arguments counts as empty, and so does any null or empty element;
	 * isEmpty("a", "") returns true.
	 */
	public static boolean isEmpty(String ... str) {
		if(null==str||str.length==0)return true;
		for (String vl : str) {
			if (isEmpty(vl))
				return true;
		}
		return false;
	}
	
	/*
	 * 快速存/取数据的方法。
	 */
	public static String getValFromSharedpreferences(String key) {
		// Each key gets its own preferences file named after the key, and the value is stored
		// under that same key; a missing value returns "".
		return CommonValues.appContext.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveValToSharedpreferences(String key, String val) {
		SharedPreferences.Editor editor = CommonValues.appContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		editor.putString(key, val);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/*
	 * 快速启动一个activity,该方法不管是欲启动的activit是在哪个包里都是可以正常启动的。
	 */
	public static void startActivity(Context context,Class<?> activity) {
		Intent startIntent = new Intent(context,activity);
		context.startActivity(startIntent);
	}

	/*
	 * 一般是你很确定带回数据的实际意义，否则最好加个Intent类型的临时变量接受，进行判断后再使用这个Intent;
	 */
	public static void startActivityForResult(Activity context,Class<?> cls,  int requestCode) {
		Intent intent = new Intent(context, cls);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Activity context,Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startService(Context context,Class<?> clazz) {
		context.startService(new Intent(context, clazz));
	}
	/*
	 * 工具类，快速展示一个toast
	 */
	public static void showToast(String text,float textsize){
		CommonValues.appToast.setText(text);
		// The toast's view must be a LinearLayout whose first child is a TextView, otherwise the
		// casts throw ClassCastException.
		LinearLayout layout = (LinearLayout) CommonValues.appToast.getView();
		TextView textView = (TextView) layout.getChildAt(0);
		// The size is set on the shared toast's TextView and stays for later toasts.
		textView.setTextSize(textsize);
		CommonValues.appToast.show();
	}
	
	public static void showToast(String text,float textsize,int textcolor){
		CommonValues.appToast.setText(text);
		LinearLayout layout = (LinearLayout) CommonValues.appToast.getView();
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setTextSize(textsize);
		textView.setTextColor(textcolor);
		CommonValues.appToast.show();
	}
	
	public static void showToast(String text){
		CommonValues.appToast.setText(text);
		CommonValues.appToast.show();
	}
	
	public static void showToast(String text,int duration){
		CommonValues.appToast.setText(text);
		// The duration stays on the shared toast, so later showToast(text) calls reuse it.
		CommonValues.appToast.setDuration(duration);
		CommonValues.appToast.show();
	}
	
	public static void showToast(Context context,String text,int duration){
		CommonValues.appToast.setText(text);
		CommonValues.appToast.setDuration(duration);
		CommonValues.appToast.show();
	}

	private static ProgressDialog mProgressDialog;

	public static void showProgressDialog(Context context) {
		// Each call replaces the reference, so only the newest dialog can be dismissed through
		// closeProgressDialog.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	public static void closeProgressDialog() {
		// The null check covers calls before any dialog was shown; the reference is not cleared
		// after dismissal.
		if (null != mProgressDialog)
			mProgressDialog.dismiss();
	}

}
