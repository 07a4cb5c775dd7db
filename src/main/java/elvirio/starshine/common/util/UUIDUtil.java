/*
 * Builds 32-character hexadecimal primary keys by removing the four hyphens from a random UUID.
 */
package elvirio.starshine.common.util;

import java.util.UUID;

/**
 * 主键生成
 */
public final class UUIDUtil {

	/**
	 * 构造函数
	 */
	private UUIDUtil() {
	}

	/**
	 * 获得32位主键
	 * 
	 * @return
	 */
	public static String getNextValue() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
