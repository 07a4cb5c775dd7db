/*
 * Takes multipart file uploads in two ways and sends stored files back to the client. upload
 * parses every part with commons-fileupload, writes each named file into its own UUID-named folder
 * under the configured temp directory, and returns a JSON array that describes the files.
 * ckeditorUpload stores only the first file part, and only if its type is allowed, under a web
 * directory, then answers with a script that calls CKEditor's callback. downloadFile opens a file
 * through FileUtil and hands the stream to FileUtil to write to the response. Each method rethrows
 * its failures as BusinessException.
 */
package elvirio.starshine.common.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;

import elvirio.starshine.common.entity.FileMeta;
import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.util.ConfigUtil;
import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.StringUtil;
import elvirio.starshine.common.util.UUIDUtil;

@Service
public class UploadFileService {

	/**
	 * ck编辑器允许上传的文件类型
	 */
	private static final List<String> CKEDITOR_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "swf", "flv",
			"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "zip", "rar");

	/**
	 * fel控件文件上传
	 * 
	 * @param request
	 * @param response
	 * @param sign
	 * @return
	 */
	public String upload(HttpServletRequest request, HttpServletResponse response, boolean sign) {
		// files collects metadata across all parts. The JSON is rebuilt after each file, so
		// filesString holds every file written so far, and it stays null when no part has a file
		// name.
		LinkedList<FileMeta> files = new LinkedList<FileMeta>();
		FileMeta fileMeta = null;
		File file = null;
		String filesString = null;
		String title = null;
		// 填充FileItem对象和上传相关的基本配置对象，开源的fileItems文件上传组件的核心操作
		FileItemFactory factory = new DiskFileItemFactory();
		// 处理上传文件的上传操作类
		ServletFileUpload upload = new ServletFileUpload(factory);
		try {
			// 得到临时文件件路径
			String tempDirectory = ConfigUtil.getPropertyValue("tempDirectory");
			// 得到页面编码
			String encoding = StringUtil.nullToObject(request.getParameter("encoding"), "GBK").toString();
			// With sign set, the title parameter, URL-decoded as UTF-8, becomes the display name.
			// An empty title counts as absent.
			if (sign) {
				title = request.getParameter("title");
				if (StringUtil.isEmpty(title)) {
					title = null;
				} else {
					title = URLDecoder.decode(request.getParameter("title"), "UTF-8");
				}
			}
			// The response encoding comes from the encoding parameter and defaults to GBK.
			response.setCharacterEncoding(encoding);
			List<FileItem> items = upload.parseRequest(request);
			Iterator<FileItem> iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = iter.next();
				String fileName = item.getName();
				long fileSize = item.getSize();
				// Parts with an empty name are skipped, so only parts that carry a file are
				// written.
				if (StringUtil.isNotEmpty(fileName)) {
					// 获取上传文件名称
					fileName = URLDecoder.decode(fileName, "UTF-8");
					// 文件名称过滤
					fileName = FilenameUtils.getName(fileName);
					// 文件存放路径
					String destinationPath = tempDirectory.trim() + UUIDUtil.getNextValue();
					// 创建File文件对象
					file = new File(destinationPath, fileName);
					// 生成文件目录
					if (!file.exists()) {
						file.getParentFile().mkdirs();
					}
					// 按"."拆分文件名，用于取扩展名
					String names[] = file.getName().split("\\.");
					// 写入文件
					item.write(file);
					fileMeta = new FileMeta();
					// 设置FileMeta实例的name
					if (sign && title != null && names != null && names.length >= 2) {
						String type = names[names.length - 1];
						fileMeta.setName(title + "." + type);
					} else if (sign && title == null) {
						int i = fileName.lastIndexOf("\\.");
						if (i < 0) {
							title = fileName;
						} else {
							title = fileName.substring(i);
						}
						fileMeta.setName(title);
						// title is reset so that each later part is again named from its own file
						// name.
						title = null;
					} else {
						// Without sign, title is never set, so the name is the stored file name.
						if (title == null) {
							fileMeta.setName(file.getName());
						} else {
							fileMeta.setName(title);
						}
					}
					// 设置FileMeta实例的size
					fileMeta.setSize(fileSize);
					// 设置FileMeta实例的url
					fileMeta.setUrl(file.getPath());
					// 设置FileMeta实例的success
					fileMeta.setSuccess(true);
					// 设置FileMeta实例的fileState
					fileMeta.setFileState("normal");
					// 将fileMeta放入到linkedList中
					files.add(fileMeta);
					// 序列化成json对象，返回数据
					JSONArray array = JSONArray.fromObject(files);
					filesString = array.toString();
				}
			}
		} catch (Exception e) {
			// Any failure ends the whole request. Files already written by earlier parts stay on
			// disk.
			throw new BusinessException(e, ExceptionEnum.NULL, "文件上传失败");
		}
		return filesString;
	}

	/**
	 * 文件下载服务端保存路径 文件下载路径
	 * 
	 * @param filePath
	 * @param fileName
	 * @param response
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void downloadFile(String filePath, String fileName, HttpServletResponse response) throws IOException {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(FileUtil.tempFile(filePath));
			if (StringUtil.isEmpty(fileName)) {
				// Without a fileName, the download name is the text after the last '/', so
				// "a/b/report.pdf" gives "report.pdf". A path with no '/' gives index -1+1=0, so
				// the whole path is used.
				FileUtil.downLoadFile(fin, filePath.substring(filePath.lastIndexOf("/") + 1), response);
			} else {
				FileUtil.downLoadFile(fin, fileName, response);
			}

		} catch (Exception e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "文件下载失败");
		} finally {
			// The stream is closed whether or not the download succeeded. An error from close
			// propagates as IOException.
			if (fin != null) {
				fin.close();
				fin = null;
			}
		}
	}

	public void ckeditorUpload(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		PrintWriter out = response.getWriter();

		String fileId = "";
		String clientPath = "";

		String newPath = StringUtil.getDirectoryPath(request, this.getClass());

		try {

			// 判断是否是一个上传操作
			if (ServletFileUpload.isMultipartContent(request)) {
				String type = "";
				if (request.getParameter("type") != null) {
					// A type such as "Images" becomes "images/". That string is both the storage
					// subfolder and the URL path segment; with no type, the file goes straight
					// into the base directory.
					type = request.getParameter("type").toLowerCase() + "/";
				}

				String callback = request.getParameter("CKEditorFuncNum");
				// 回调编号只允许数字
				if (callback != null) {
					// The callback number is pasted into script text, so every non-digit is
					// removed.
					callback = callback.replaceAll("[^0-9]", "");
				}
				// 创建DiskFileItemFactory工厂类的实例
				FileItemFactory factory = new DiskFileItemFactory();
				// 创建ServletFileUpload对象，是控制整个上传过程的核心类
				ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
				// UTF-8 header encoding lets non-ASCII file names decode correctly.
				servletFileUpload.setHeaderEncoding("UTF-8");
				// 使用ServletFileUpload解析器解析上传数据，解析结果返回的是一个List<FileItem>集合，每一个FileItem对应一个Form表单的输入项
				List<FileItem> fileItemsList = servletFileUpload.parseRequest(request);
				// 只处理第一个文件项
				Iterator iterator = fileItemsList.iterator();
				while (iterator.hasNext()) {
					FileItem item = (FileItem) iterator.next();
					if (!item.isFormField()) {
						String fileName = item.getName();
						// 只保存允许的文件类型，文件放在网站目录下，不能是服务器会执行的文件
						if (!CKEDITOR_TYPES.contains(FilenameUtils.getExtension(fileName).toLowerCase())) {
							throw new IOException("不允许上传的文件类型：" + fileName);
						}
						fileId = UUIDUtil.getNextValue();
						// The client name is replaced but the extension keeps its case, so
						// "photo.JPG" becomes the UUID followed by ".JPG".
						fileName = fileId + fileName.substring(fileName.lastIndexOf("."));
						clientPath = type + fileName;
						File file = FileUtil.fileIn(newPath, newPath + "/" + clientPath);
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						item.write(file);
						String fileUrl = StringUtil.getContextPath(request) + "/" + type + fileName;
						// 转义后放入脚本字符串
						fileUrl = fileUrl.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
						out.println("<script type='text/javascript'>" + "window.parent.CKEDITOR.tools.callFunction("
								+ callback + ",'" + fileUrl + "')" + "</script>");
						// Only the first file part is handled.
						break;
					}
				}
			}
		} catch (Exception e) {
			// Clearing out makes finally skip the flush and close.
			out = null; // 不关闭输出，由容器返回错误，而不是空的成功应答
			throw new BusinessException(e, ExceptionEnum.NULL, "图片上传失败");
		} finally {
			if (out != null) {
				out.flush();
				out.close();
				out = null;
			}
		}
	}
}
