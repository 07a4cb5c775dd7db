/*
 * Returns the current local time as "year-month-day hour:minute:second.millis", zero-padded so
 * that every field has a fixed width.
 */
package elvirio.starshine.common.util;

import java.util.Calendar;

/**
 * 获得时间戳
 */
public final class TimeStampUtil {

	/**
	 * 构造函数
	 */
	private TimeStampUtil() {
	}

	/**
	 * 获得时间戳
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so 0 becomes 1 and is padded to "01".
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// Milliseconds are padded to three digits, so 7 becomes "007".
		int milliSecond = cal.get(Calendar.MILLISECOND);
		return new StringBuilder(String.valueOf(year)).append("-")
				.append(month < 10 ? "0" + month : month).append("-")
				.append(day < 10 ? "0" + day : day).append(" ")
				.append(hour < 10 ? "0" + hour : hour).append(":")
				.append(minute < 10 ? "0" + minute : minute).append(":")
				.append(second < 10 ? "0" + second : second).append(".")
				.append(String.format("%03d", milliSecond)).toString();
	}
}
