/*
 * Holds one page of query results and an optional total; result starts as an empty list and
 * totalCount as 0 until they are set.
 */
package elvirio.starshine.common.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果
 */
public class Page {

	private List result = new ArrayList();
	private long totalCount;

	/**
	 * 当前页数据
	 */
	public List getResult() {
		return result;
	}

	public void setResult(List result) {
		this.result = result;
	}

	/**
	 * 总条数
	 */
	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
}
