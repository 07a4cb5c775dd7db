/*
 * Encodes strings as MIME Base64 over their GBK bytes and decodes back the same way, so a round
 * trip only preserves text that GBK can represent.
 */
package elvirio.starshine.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * base64编码解码
 */
public final class Base64Util {

	/**
	 * 构造函数
	 */
	private Base64Util() {
	}

	/**
	 * 编码
	 * 
	 * @param str
	 * @return
	 */
	public static String encode(String str) {
		// The MIME encoder splits long output into lines of at most 76 characters.
		return Base64.getMimeEncoder().encodeToString(str.getBytes(Charset.forName("GBK")));
	}

	/**
	 * 解码
	 * 
	 * @param str
	 * @return
	 */
	public static String decode(String str) {
		byte[] bt = new byte[0];
		String s = "";
		try {
			// The MIME decoder ignores characters outside the Base64 alphabet, such as those line
			// breaks.
			bt = Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		try {
			s = new String(bt, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return s;
	}
}
