package elvirio.starshine.common.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 字符串相关静态方法
 */
public final class StringUtil {

	/**
	 * 构造函数
	 */
	private StringUtil() {
	}

	/**
	 * 是否为空（null或""）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否不为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null转为""
	 * 
	 * @param str
	 * @return
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * null转为指定对象
	 * 
	 * @param value
	 * @param orElse
	 * @return
	 */
	public static Object nullToObject(Object value, Object orElse) {
		return value == null ? orElse : value;
	}

	/**
	 * 获得Map的键集合
	 * 
	 * @param map
	 * @return
	 */
	public static List getMapKey(Map map) {
		return new ArrayList(map.keySet());
	}

	/**
	 * 获得客户端IP地址
	 * 
	 * @param request
	 * @return
	 */
	public static String getIpAddress(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (isNotEmpty(ip)) {
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 获得当前时间（yyyy-MM-dd HH:mm:ss）
	 * 
	 * @return
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 获得项目访问路径
	 * 
	 * @param request
	 * @return
	 */
	public static String getContextPath(HttpServletRequest request) {
		return request.getContextPath();
	}

	/**
	 * 获得项目在磁盘上的根目录
	 * 
	 * @param request
	 * @param clazz
	 * @return
	 */
	public static String getDirectoryPath(HttpServletRequest request, Class clazz) {
		return request.getServletContext().getRealPath("/");
	}
}
