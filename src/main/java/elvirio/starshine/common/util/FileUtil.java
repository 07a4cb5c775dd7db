/*
 * Provides static file helpers: writing a stream to disk, confining a path to a folder, emptying a
 * folder and sending a stream to an HTTP response as an attachment. tempFile applies fileIn to the
 * tempDirectory setting, which keeps given paths inside that folder.
 */
package elvirio.starshine.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件相关静态方法
 */
public final class FileUtil {

	/**
	 * 构造函数
	 */
	private FileUtil() {
	}

	/**
	 * 将输入流写入文件，流为null时不写
	 * 
	 * @param is
	 * @param file
	 * @throws IOException
	 */
	public static void writeFile(InputStream is, File file) throws IOException {
		if (is == null) {
			return;
		}
		// Missing parent folders are created first; both streams, including the caller's input,
		// are closed afterwards.
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			IOUtils.copy(is, os);
		} finally {
			if (os != null) {
				os.close();
			}
			is.close();
		}
	}

	/**
	 * 取目录下的文件，路径指向目录之外时抛出异常
	 * 
	 * @param folder 目录
	 * @param path 文件路径
	 * @return
	 * @throws IOException
	 */
	public static File fileIn(String folder, String path) throws IOException {
		File file = new File(path);
		// Canonical paths resolve ".." before the prefix test, and the trailing separator rejects
		// the folder itself and any sibling sharing its prefix. With folder /data/tmp,
		// /data/tmp/a.txt passes, but /data/tmpx/a.txt and /data/tmp/../x fail. A relative path
		// resolves against the working directory.
		if (!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
			throw new IOException("文件不在目录" + folder + "下：" + path);
		}
		return file;
	}

	/**
	 * 取临时目录下的文件，路径指向临时目录之外时抛出异常
	 * 
	 * @param path 文件路径
	 * @return
	 * @throws Exception
	 */
	public static File tempFile(String path) throws Exception {
		return fileIn(ConfigUtil.getPropertyValue("tempDirectory"), path);
	}

	/**
	 * 删除目录下的所有文件
	 * 
	 * @param folder
	 * @throws IOException
	 */
	public static void delAllFile(String folder) throws IOException {
		File dir = new File(folder);
		if (dir.isDirectory()) {
			FileUtils.cleanDirectory(dir);
		}
	}

	/**
	 * 以附件形式下载文件
	 * 
	 * @param is
	 * @param fileName
	 * @param response
	 * @throws IOException
	 */
	public static void downLoadFile(InputStream is, String fileName, HttpServletResponse response)
			throws IOException {
		response.setContentType("application/octet-stream");
		response.setHeader("Content-disposition", "attachment; filename=\""
				+ URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") + "\"");
		OutputStream out = response.getOutputStream();
		IOUtils.copy(is, out);
		out.flush();
	}
}
