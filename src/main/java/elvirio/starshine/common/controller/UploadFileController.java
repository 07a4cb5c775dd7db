/*
 * Handles file endpoints under /UploadFileController.do: generic and picture uploads, downloads,
 * inline image streaming and CKEditor uploads. The generic upload and uploadPic both call
 * UploadFileService.upload, passing true and false respectively as its flag. uploadPic then parses
 * the returned JSON array of file metadata to pick a URL and apply an optional size limit. showPic
 * streams a file itself with caching disabled, while downloads and CKEditor uploads are delegated
 * whole to the service.
 */
package elvirio.starshine.common.controller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.service.UploadFileService;
import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.JsonUtil;
import elvirio.starshine.common.util.StringUtil;

/**
 *
 * description:选择文件controller
 */
@Controller
@RequestMapping("/UploadFileController.do")
public class UploadFileController extends BaseController {
	
	@Resource
	private UploadFileService uploadFileService;
	
	@ResponseBody
	@RequestMapping(params = "upload")
	public String upload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		 // The content type is set before the service runs, and the string it returns becomes the
		 // response body.
		 response.setContentType("text/html");
		return uploadFileService.upload(request, response, true);
	}
	/**
	 * 下载文件
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping(params = "componentUploadFile")
	public void componentUploadFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		String filePath = StringUtil.nullToEmpty(request.getParameter("filePath"));
		String fileName = StringUtil.nullToEmpty(request.getParameter("fileName"));
		// Both values are URL-decoded as UTF-8 before being handed to the service.
		uploadFileService.downloadFile(URLDecoder.decode(filePath, "UTF-8"), URLDecoder.decode(fileName, "UTF-8"), response);
	}
	
	/**
	 * description:上传文件
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "uploadPic")
	public String uploadPic(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		// fileMetas is parsed below as a JSON array whose elements carry url and size fields.
		String fileMetas = uploadFileService.upload(request,response, false);
		String maxsize = StringUtil.nullToEmpty(request.getParameter("size"));
		
		Object[] object = JsonUtil.jsonToArray(fileMetas);
		String url = "";
		// Each pass overwrites url, so the result is the last file's url, or "" when the array is
		// empty.
		for (int i = 0; i < object.length; i++) {
			url = ((JSONObject) object[i]).get("url").toString();
			String FileSize = "";
			
			if (!((JSONObject) object[i]).get("size").equals("")) {
				FileSize = ((JSONObject) object[i]).get("size").toString();
			}
			// The limit applies only when size is given and is not "undefined"; for example, a
			// file size of 2048 with a limit of 1024 turns url into "false".
			if (!maxsize.equals("") && !maxsize.equals("undefined") && Float.parseFloat(FileSize) > Float.parseFloat(maxsize)) {
				url = "false";
			}
		}
		return url;
	}
	
	/**
	 * description:输出图片
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping(params = "showPic")
	public void showPic(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String filePath =StringUtil.nullToEmpty(request.getParameter("filePath"));
		// An empty path skips all output below and leaves the body empty.
		filePath = URLDecoder.decode(filePath, "UTF-8");
		InputStream is = null;
		OutputStream out = null;
		try {
			if (StringUtil.isNotEmpty(filePath)) {
				is = new FileInputStream(FileUtil.tempFile(filePath));
				// The buffer is sized to the bytes available, so a file is usually copied in one
				// read; the loop ends when read returns 0 or -1.
				byte[] b = new byte[is.available()];
				int len;
				// These headers disable caching so a replaced image is fetched again.
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);
				out = response.getOutputStream();
				while ((len = is.read(b)) > 0){
					out.write(b, 0, len);
				}
				out.flush();
			}
		} catch (Exception e) {
			// Any failure while opening or copying is rethrown as a BusinessException.
			throw new BusinessException(e,ExceptionEnum.NULL,"获取图片失败");
		}finally{
			// Both streams are closed here even after an error, and a close failure also becomes a
			// BusinessException.
			try {
				if (is != null) {
					is.close();
					is = null;
				}
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				throw new BusinessException(e,ExceptionEnum.NULL,"获取图片失败");
			}
		}
	}
	
	/**
	 * description:ck上传文件
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@ResponseBody
	@RequestMapping(params = "ckeditorUpload")
	public void ckeditorUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 // The service reads the upload and writes the CKEditor response itself.
		 uploadFileService.ckeditorUpload(request, response);
	}
}
