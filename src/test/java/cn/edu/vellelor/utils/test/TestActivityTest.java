/*
 * Robolectric tests that start TestActivity, click its buttons by label and check what each one
 * does: the network dialog text, the SMS sent and inbox printed, the four intents started, and the
 * device screen opened. The SmsAndContacts provider supplies the inbox and contact lookup results
 * these checks depend on.
 */
package cn.edu.vellelor.utils.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private TestActivity start() {
		// setup runs the activity through create, start and resume, so its buttons exist before a
		// test looks them up.
		return Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	private static Button button(TestActivity activity, String text) {
		// The buttons sit in the first child of the content view; every child there is cast to
		// Button, and a missing label fails the test with an AssertionError.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			Button b = (Button) layout.getChildAt(i);
			if (text.contentEquals(b.getText()))
				return b;
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void networkDialogShowsWhatTheDeviceReports() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed managers report a connected Wi-Fi network with fixed Wi-Fi details, so the
		// dialog text is predictable apart from the local IP.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:0f");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		button(start(), "顶部中间").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String text = shadowOf(dialog).getMessage().toString();
		// Only the prefix and suffix are pinned; the local IP between them is not asserted.
		assertTrue(text, text.startsWith("网络是否连接:true\n网络是否连接:true\n获取本地IP地址:"));
		assertTrue(text, text.endsWith("\nWIFI是否连接:true\n当前设备Mac地址：aa:bb:cc:dd:ee:0f\nWIFI下的IP地址:192.168.1.23"));
	}

	@Test
	public void smsButtonSendsAndPrintsTheInbox() {
		// Both providers are registered before the activity starts, so its queries reach them.
		Robolectric.setupContentProvider(SmsAndContacts.class, "sms");
		Robolectric.setupContentProvider(SmsAndContacts.class, ContactsContract.AUTHORITY);
		TestActivity activity = start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			button(activity, "短信工具测试").performClick();
		} finally {
			// Restored in finally so a failing click does not leave System.out redirected.
			System.setOut(out);
		}

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams();
		assertEquals("13900000000", sent.getDestinationAddress());
		// More than one part means the message was long enough to be split, and the null
		// single-part check below shows only the multipart call was used.
		assertTrue(sent.getParts().size() > 1);
		assertTrue(String.join("", sent.getParts()).endsWith("lovelove爱你"));
		assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentTextMessageParams());
		// 一条来自通讯录里有的号码，一条来自陌生号码
		assertEquals("1700000000002:Li Lei:10086:hello:1\n1700000000001:null:95555:code 1234:1\n", printed.toString());
	}

	@Test
	public void intentsButtonStartsTheFourIntents() {
		button(start(), "启动内置Activity").performClick();
		// getNextStartedActivity gives the latest first
		Intent search = shadowOf(app).getNextStartedActivity();
		Intent mail = shadowOf(app).getNextStartedActivity();
		Intent dial = shadowOf(app).getNextStartedActivity();
		Intent view = shadowOf(app).getNextStartedActivity();
		// A fifth started activity would make this null check fail, so exactly four intents are
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.baidu.com"), view.getData());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000000"), dial.getData());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:user@mail.example"), mail.getData());
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		// The search intent carries its text as the SearchManager.QUERY extra rather than as data.
		assertEquals("Love", search.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void centreButtonOpensTheDeviceTestScreen() {
		button(start(), "启动图片下载").performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The click must start DeviceTestActivity, which is then built from that same intent.
		assertEquals(DeviceTestActivity.class.getName(), next.getComponent().getClassName());
		DeviceTestActivity device = Robolectric.buildActivity(DeviceTestActivity.class, next).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) device.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) layout.getChildAt(0)).getText().toString();
		// Width and height come from the test display's metrics, so the check follows the
		// Robolectric display configuration instead of fixed numbers.
		assertTrue(text, text.endsWith("\n屏幕宽度:" + app.getResources().getDisplayMetrics().widthPixels
				+ "\n屏幕高度:" + app.getResources().getDisplayMetrics().heightPixels));
	}

	/** The phone's SMS store (content://sms) and contacts (phone lookup), as this test fills them. */
	public static class SmsAndContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor uses the caller's projection, so only the asked-for columns get values.
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("sms".equals(uri.getAuthority())) {
				// Any other SMS URI or sort order fails the test from inside the query.
				assertEquals("content://sms/inbox", uri.toString());
				assertEquals("date desc", sortOrder);
				// Rows are added newest first, matching the date desc order the query asks for.
				addRow(cursor, 1700000000002L, "10086", "hello", 1);
				addRow(cursor, 1700000000001L, "95555", "code 1234", 1);
			} else if ("10086".equals(uri.getLastPathSegment())) {
				// Only this number has a contact; any other lookup gets an empty cursor, which the
				// activity prints as a null name. This row assumes the lookup asks for one column.
				cursor.addRow(new Object[] { "Li Lei" });
			}
			return cursor;
		}

		private static void addRow(MatrixCursor cursor, long date, String address, String body, int type) {
			MatrixCursor.RowBuilder row = cursor.newRow();
			// RowBuilder.add by column name ignores columns not in the projection, so callers can
			// ask for any subset of these four.
			row.add("date", date).add("address", address).add("body", body).add("type", type);
		}

		/**
		 * getType, insert, delete and update do nothing; the tests only read from this provider.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
