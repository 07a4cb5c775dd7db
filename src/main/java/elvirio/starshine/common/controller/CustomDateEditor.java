/*
 * Converts request text to a Date and back as a JavaBeans property editor. setAsText parses the
 * trimmed text with the date-only or the date-time pattern, and getAsText formats with the
 * date-time pattern.
 */
package elvirio.starshine.common.controller;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import elvirio.starshine.common.util.StringUtil;

/**
 *
 * description:时间类型参数转换，支持"yyyy-MM-dd HH:mm:ss"和"yyyy-MM-dd"
 */
public class CustomDateEditor extends PropertyEditorSupport {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	private final boolean allowEmpty;

	/**
	 * 构造函数
	 * @param allowEmpty 是否允许为空
	 */
	public CustomDateEditor(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	/**
	 * 字符串转为时间
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (allowEmpty && StringUtil.isEmpty(text)) {
			setValue(null);
			return;
		}
		try {
			// Text up to 10 characters, the length of the yyyy-MM-dd pattern, is parsed as a date
			// only; longer text, such as a 19-character date with time, uses DATE_TIME.
			String pattern = text.trim().length() > DATE.length() ? DATE_TIME : DATE;
			// A new SimpleDateFormat is made on each call because that class is not thread-safe.
			setValue(new SimpleDateFormat(pattern).parse(text.trim()));
		} catch (ParseException e) {
			throw new IllegalArgumentException("时间格式不正确: " + text, e);
		}
	}

	/**
	 * 时间转为字符串
	 */
	@Override
	public String getAsText() {
		Date value = (Date) getValue();
		// A null value gives an empty string; a value parsed as a date only comes back with time
		// 00:00:00.
		return value == null ? "" : new SimpleDateFormat(DATE_TIME).format(value);
	}
}
