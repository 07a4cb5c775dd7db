/*
 * Builds paths and content for generated form files. getFileName and getXmlFileName either keep a
 * given name or build a timestamped path under the web root, and remember the result in an
 * instance field. readHtmlStr loads the classpath template formTemplate.html and puts the form
 * content in place of its placeholder. createHtmlFile writes a string to a path as UTF-8.
 */
package elvirio.starshine.common.form;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.springframework.web.context.ContextLoader;

import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.util.StringUtil;

public class FormTemplateUtil {

	/**
	 * Relative to the web root; the HTML and XML files both go here.
	 */
	public static final String htmlFilePath = "starshine/workflowform/formhtml/";
	/**
	 *  生成的html文件的文件名
	 */
	private String htmlFileName = "";
	
	/**
	 * 获取html文件的路径
	 * @param existHtmlFileName 已有的文件名,如果为空时,表示需要新生成一个文件
	 */
	public String getFileName(String existHtmlFileName) {
		// A non-empty name is returned as given, with no check that it exists or lies under
		// htmlFilePath.
		if (StringUtil.isNotEmpty(existHtmlFileName)) {
			this.htmlFileName = existHtmlFileName;
			return existHtmlFileName;
		}
		
		// Needs a running Spring web application context; a slash is appended to the real path of
		// the web root.
		String webRootDir = ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/") + "/";
//		对所有目录分隔符由"\"改为"/"
		webRootDir = webRootDir.replaceAll("\\\\", "/");
		
		// Dashes, spaces and colons are stripped from the date-time string, so calls that get the
		// same string produce the same path.
		String curTime = StringUtil.getDateTime().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
		String fileName = webRootDir + htmlFilePath + curTime + "_html" + ".html";
		this.htmlFileName = fileName;
		return fileName;
	}
	private String xmlFileName = "";
	/**
	 * 获取xml文件的路径
	 */
	public String getXmlFileName(String existXmlFile) {
		if (StringUtil.isNotEmpty(existXmlFile)) {
			this.xmlFileName = existXmlFile;
			return existXmlFile;
		}
		
		String webRootDir = ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/") + "/";
//		对所有目录分隔符由"\"改为"/"
		webRootDir = webRootDir.replaceAll("\\\\", "/");
		
		String curTime = StringUtil.getDateTime().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
		// Same directory and timestamp scheme as the HTML name; only the suffix and extension
		// differ.
		String fileName = webRootDir + htmlFilePath + curTime + "_xml" + ".xml";
		this.xmlFileName = fileName;
		return fileName;
	}

	
	/**
	 * 读取表单模板文件,并用xmlContent替换其中的占位符
	 * @throws BusinessException
	 */
	public static String readHtmlStr(String xmlContent) throws BusinessException, IOException {
		// 老版本表单的xml特有模版标识：<!--form template begin-->
		if (xmlContent.startsWith("<!--form template begin-->")) {
			// A marker string is returned instead of HTML, and callers must check for it;
			// xmlContent must not be null, or startsWith throws.
			return "oldVersion";
		}
		
		//读取模板
		StringBuffer html = new StringBuffer("");
		InputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// With no leading slash, the name is resolved in this class's package.
			fis = FormTemplateUtil.class.getResourceAsStream("formTemplate.html");
			isr = new InputStreamReader(fis,"utf-8");
			br = new BufferedReader(isr);
			String inLine = "";
			while ((inLine = br.readLine()) != null) {
				// readLine drops line endings, so every line is re-ended with "\n".
				html.append(inLine + "\n");
			}
		}catch (FileNotFoundException e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "没有找到文件异常");
		} catch (IOException e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "文件io异常");
		} finally {
			if (fis != null) {
				fis.close();
				fis = null;
			}
			if (isr != null) {
				isr.close();
				isr = null;
			}
			if (br != null) {
				br.close();
				fis = null;
			}
		}

		//采用替换模板占位符的方式来构造模板文件
		String htmlStr = html.toString().replace("{formContent}", xmlContent);
		return htmlStr;
	}
	
	/**
	 * 根据传入的参数生成文件
	 * @throws BusinessException
	 */
	private String createHtmlFile(String htmlStr, String fileName) throws BusinessException, IOException {
		FileOutputStream fos = null;
		Writer out = null;
		try {
			// Overwrites an existing file; the parent directory must already exist.
			fos = new FileOutputStream(fileName);
			out = new OutputStreamWriter(fos, "utf-8");
			out.write(htmlStr);
			// Closing here flushes the writer before the name is returned.
			out.close();
			return fileName;
		}catch (FileNotFoundException e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "没有找到文件异常");
		} catch (UnsupportedEncodingException e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "文件编码异常");
		} catch (IOException e) {
			throw new BusinessException(e, ExceptionEnum.NULL, "文件io异常");
		} finally {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}
}
