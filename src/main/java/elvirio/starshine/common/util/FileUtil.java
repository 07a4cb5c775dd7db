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
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			IOUtils.copy(is, os);
		} finally {
			os.close();
			is.close();
		}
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
				+ URLEncoder.encode(fileName, "UTF-8") + "\"");
		OutputStream out = response.getOutputStream();
		IOUtils.copy(is, out);
		out.flush();
	}
}
