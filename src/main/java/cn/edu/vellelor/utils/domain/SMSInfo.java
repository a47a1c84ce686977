/*
 * Immutable record of one message, filled once by the constructor and exposed only through
 * getters.
 */
package cn.edu.vellelor.utils.domain;

/*
 * 一条短信：时间（毫秒）、联系人姓名（通讯录中没有时为null）、号码、内容、类型（1收件箱，2已发送）。
 */
public class SMSInfo {

	/**
	 * All fields are private with no setters, so an instance never changes after construction. The
	 * date is epoch milliseconds.
	 */
	private long date;
	private String name;
	private String phoneNumber;
	private String smsBody;
	private int type;

	/**
	 * Arguments are stored as given, so name may be null when no contact matched.
	 */
	public SMSInfo(long date, String name, String phoneNumber, String smsBody, int type) {
		super();
		this.date = date;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.smsBody = smsBody;
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public int getType() {
		return type;
	}
}
