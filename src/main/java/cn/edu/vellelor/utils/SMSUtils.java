/*
 * Sends text messages through SmsManager and reads messages from a content URI into SMSInfo
 * objects. Each row gets its sender's name from the contacts provider. getSMS calls getContactName
 * once per row, so a long list means one extra query per message. Both readers close their cursors
 * in finally blocks.
 */
package cn.edu.vellelor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import cn.edu.vellelor.utils.domain.SMSInfo;

/*
 * 短信工具类：发送短信，读取短信（需要SEND_SMS、READ_SMS、READ_CONTACTS权限）。
 */
public class SMSUtils {

	private SMSUtils() {
		super();
	}

	// 用默认的短信卡发送短信（Android 5.1起按卡取SmsManager），超过一条短信长度时分条发送
	@SuppressWarnings("deprecation")
	public static void sendSMS(Context context, String phoneNumber, String body) {
		// Chooses the SmsManager bound to the default messaging subscription from API 22 on, and
		// the single default manager before that.
		SmsManager smsManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
				? SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())
				: SmsManager.getDefault();
		// divideMessage splits the body by the per-part limit of the encoding, for example 160 GSM
		// characters or 70 UCS-2 characters.
		ArrayList<String> parts = smsManager.divideMessage(body);
		// Multipart sending is used only when splitting produced more than one part. The null
		// PendingIntents mean no sent or delivery callbacks are received.
		if (parts.size() > 1)
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
		else
			smsManager.sendTextMessage(phoneNumber, null, body, null, null);
	}

	// 读取指定地址（如content://sms/inbox）的短信，按时间从新到旧
	public static List<SMSInfo> getSMS(Context context, String uri) {
		List<SMSInfo> list = new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		// The projection order fixes the column indexes read below: 0 date, 1 address, 2 body, 3
		// type. Rows are sorted by date, newest first.
		Cursor cursor = resolver.query(Uri.parse(uri), new String[] { "date", "address", "body", "type" }, null, null, "date desc");
		// The provider may return null, for example when access is denied; the caller then gets an
		// empty list rather than null.
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(1);
				list.add(new SMSInfo(cursor.getLong(0), getContactName(resolver, phoneNumber), phoneNumber, cursor.getString(2), cursor.getInt(3)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// 通讯录中该号码的联系人姓名，没有时返回null
	private static String getContactName(ContentResolver resolver, String phoneNumber) {
		// A null or empty address skips the lookup, because an empty path segment would not form a
		// valid filter URI.
		if (phoneNumber == null || phoneNumber.isEmpty())
			return null;
		// The number is URI-encoded so that characters such as '+' or '#' stay inside the single
		// path segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null)
			return null;
		try {
			// Only the first matching contact's display name is used when several contacts share
			// the number.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
