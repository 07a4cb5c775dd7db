/*
 * Turns a JSON array string into a Java array using json-lib; object elements come back as
 * JSONObject instances.
 */
package elvirio.starshine.common.util;

import net.sf.json.JSONArray;

/**
 * JSON相关静态方法
 */
public final class JsonUtil {

	/**
	 * 构造函数
	 */
	private JsonUtil() {
	}

	/**
	 * JSON数组字符串转为数组，对象元素为JSONObject
	 * 
	 * @param json
	 * @return
	 */
	public static Object[] jsonToArray(String json) {
		return JSONArray.fromObject(json).toArray();
	}
}
