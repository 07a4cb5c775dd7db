package elvirio.starshine.common.util;

/**
 * 分页相关静态方法
 */
public final class PageUtil {

	/**
	 * 构造函数
	 */
	private PageUtil() {
	}

	/**
	 * 初始化分页参数
	 * 
	 * @param start 开始行（从0开始）
	 * @param limit 每页数据显示条数
	 * @return {开始行, 条数}
	 */
	public static int[] init(int start, int limit) {
		return new int[] { start < 0 ? 0 : start, limit };
	}
}
