/*
 * Drives the upload controller through MockMvc with hand-built multipart bodies and checks both
 * the answer and the stored bytes. Every test posts through upload, giving a query string and
 * name/content pairs, then reads the stored file back from the path or url the controller returns.
 * The download and show-picture tests reuse a freshly uploaded picture, and the CKEditor test
 * finds its file under the servlet context's real path.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import elvirio.starshine.common.WebTestSupport;

public class UploadFileControllerTest extends WebTestSupport {

	/**
	 * The boundary must match both the content-type header and every delimiter line in the body.
	 */
	private static final String BOUNDARY = "----starshine";

	/**
	 * 以multipart原始字节上传文件，文件名与内容成对给出
	 */
	private static MockHttpServletResponse upload(String query, String... nameThenContent) throws Exception {
		String body = "";
		// nameThenContent must have an even length; an odd one throws
		// ArrayIndexOutOfBoundsException at i + 1. Every part uses the same field name "file".
		for (int i = 0; i < nameThenContent.length; i += 2) {
			body += "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + nameThenContent[i]
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + nameThenContent[i + 1] + "\r\n";
		}
		// The delimiter with a trailing "--" closes the multipart body; without it the parts are
		// not terminated.
		body += "--" + BOUNDARY + "--\r\n";
		// The body is sent as UTF-8 bytes, so non-ASCII names and contents reach the controller
		// unchanged.
		return mockMvc.perform(post("/UploadFileController.do?" + query).contentType("multipart/form-data; boundary=" + BOUNDARY)
				.content(body.getBytes("UTF-8"))).andReturn().getResponse();
	}

	private static String read(String path) throws Exception {
		// The path is resolved against the working directory.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void uploadGivesTheFileListAndATitleRenames() throws Exception {
		// title replaces the base name but keeps the extension: a.txt becomes Report.txt; size 5
		// is the byte count of "hello".
		JSONObject meta = JSONArray.fromObject(upload("upload&title=Report", "a.txt", "hello").getContentAsString()).getJSONObject(0);
		assertEquals("Report.txt", meta.getString("name"));
		assertEquals(5, meta.getInt("size"));
		assertEquals("normal", meta.getString("fileState"));
		assertEquals("hello", read(meta.getString("url")));
		// Without a title the names stay as sent, in upload order.
		JSONArray metas = JSONArray.fromObject(upload("upload", "notes.txt", "x", "plan.doc", "y").getContentAsString());
		assertEquals("notes.txt", metas.getJSONObject(0).getString("name"));
		assertEquals("plan.doc", metas.getJSONObject(1).getString("name"));
		// With a title each file keeps its own extension, so plan.doc becomes Report.doc.
		metas = JSONArray.fromObject(upload("upload&title=Report", "notes.txt", "x", "plan.doc", "y").getContentAsString());
		assertEquals("Report.doc", metas.getJSONObject(1).getString("name"));
	}

	@Test
	public void uploadPictureUnderTheSizeLimit() throws Exception {
		String url = upload("uploadPic&size=100", "p.png", "image").getContentAsString();
		assertEquals("image", read(url));
		// The same 5-byte file is accepted with size=100 and refused with size=3, where the body
		// is the string false instead of a path.
		assertEquals("false", upload("uploadPic&size=3", "p.png", "image").getContentAsString());
	}

	@Test
	public void showPictureAndDownloadFile() throws Exception {
		String url = upload("uploadPic", "p.png", "picture").getContentAsString();
		assertEquals("picture", mockMvc.perform(get("/UploadFileController.do?showPic").param("filePath", url)).andReturn()
				.getResponse().getContentAsString());
		MockHttpServletResponse download = mockMvc.perform(get("/UploadFileController.do?componentUploadFile")
				.param("filePath", url).param("fileName", "报告.png")).andReturn().getResponse();
		// The file name is percent-encoded as UTF-8 in the Content-disposition header.
		assertEquals("attachment; filename=\"%E6%8A%A5%E5%91%8A.png\"", download.getHeader("Content-disposition"));
		assertEquals("picture", download.getContentAsString());
		// Without fileName the stored file's own name, p.png, is used.
		download = mockMvc.perform(get("/UploadFileController.do?componentUploadFile").param("filePath", url)).andReturn().getResponse();
		assertEquals("attachment; filename=\"p.png\"", download.getHeader("Content-disposition"));
		// A path outside the upload store, such as pom.xml, must fail for both showing and
		// downloading.
		assertThrows(Exception.class, () -> mockMvc.perform(get("/UploadFileController.do?showPic").param("filePath", "pom.xml")));
		assertThrows(Exception.class, () -> mockMvc.perform(get("/UploadFileController.do?componentUploadFile").param("filePath", "pom.xml")));
	}

	@Test
	public void ckeditorUploadCallsBackWithAUrlThatServesTheFile() throws Exception {
		String script = upload("ckeditorUpload&type=Images&CKEditorFuncNum=7", "c.png", "ck").getContentAsString();
		// The callback must call the function number 7 that was passed in, with an /images/ url
		// ending in .png.
		Matcher matcher = Pattern.compile("callFunction\\(7,'(/images/\\w+\\.png)'\\)").matcher(script);
		assertTrue(script, matcher.find());
		// The url is resolved through the servlet context to reach the file on disk.
		File file = new File(servletContext.getRealPath(matcher.group(1)));
		assertEquals("ck", read(file.getPath()));
		file.delete();
		// Counting after the own file is deleted lets the next assertion prove that the refused
		// .jsp upload stored nothing.
		int stored = file.getParentFile().list().length;
		assertThrows(Exception.class, () -> upload("ckeditorUpload&type=Images&CKEditorFuncNum=7", "c.jsp", "<%= 6*7 %>"));
		assertEquals(stored, file.getParentFile().list().length);
	}
}
