/*
 * Clears the directory named by the tempDirectory config property through FileUtil.delAllFile. It
 * has no Spring annotation and is not a request handler.
 */
package elvirio.starshine.common.controller;

import org.apache.log4j.Logger;

import elvirio.starshine.common.util.ConfigUtil;
import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.StringUtil;

/**
 * 
 *
 * @functional describe 用于删除项目temp目录的类
 */
public class DeleteTempDirectory {
	private static Logger log = Logger.getLogger(DeleteTempDirectory.class);
	/**
	 * 
	 * @functional describe 删除temp目录文件
	 * @throws Exception
	 */
	public void execute() throws Exception {
		try {
			String tempDirectory = ConfigUtil.getPropertyValue("tempDirectory");
			// A missing or empty property skips deletion entirely.
			if (StringUtil.isNotEmpty(tempDirectory)) {
				FileUtil.delAllFile(tempDirectory);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so execute() returns normally despite its throws
			// clause.
			log.error(e.getMessage(),e);
		}
	}
}
