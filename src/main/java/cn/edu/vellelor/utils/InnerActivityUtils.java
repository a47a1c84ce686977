/*
 * Opens other apps' screens by wrapping a string argument in a platform intent and passing it to
 * startActivity. The methods share no state. Each call throws ActivityNotFoundException when no
 * installed app handles the intent. A context that is not an Activity also needs
 * FLAG_ACTIVITY_NEW_TASK, which none of these intents set.
 */
package cn.edu.vellelor.utils;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/*
 * 调用系统内置Activity的工具类：浏览网页、拨号、发邮件、搜索。
 */
public class InnerActivityUtils {

	private InnerActivityUtils() {
		super();
	}

	// 用浏览器打开网址
	public static void accessUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// 打开拨号界面，号码已填好，不直接拨出
	public static void dialPhoneNumber(Context context, String phoneNumber) {
		// The number is appended without encoding, so "123" becomes "tel:123". ACTION_DIAL only
		// shows the dialer, so no call permission is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	// 打开邮件程序，收件人已填好
	public static void sendEmail(Context context, String address) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	// 通用的网页搜索
	public static void searchContent(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		// The search text travels in the SearchManager.QUERY extra rather than in the intent data.
		intent.putExtra(SearchManager.QUERY, content);
		context.startActivity(intent);
	}
}
