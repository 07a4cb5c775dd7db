/*
 * Checks how FormTemplateUtil wraps a form fragment into a page and names new HTML and XML files
 * under the web root.
 */
package elvirio.starshine.common.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;

public class FormTemplateUtilTest extends WebTestSupport {

	@Test
	public void formPageFromTheTemplate() throws Exception {
		// The fragment is placed inside the template's body element.
		String html = FormTemplateUtil.readHtmlStr("<input name=\"title\"/>");
		assertTrue(html, html.contains("<body>\n<input name=\"title\"/>\n</body>"));
		// Content starting with the form-template marker yields the string oldVersion instead of a
		// page.
		assertEquals("oldVersion", FormTemplateUtil.readHtmlStr("<!--form template begin--><form/>"));
	}

	@Test
	public void newFormFileNamesUnderTheWebRoot() {
		String folder = new File(servletContext.getRealPath("/")).getPath() + "/" + FormTemplateUtil.htmlFilePath;
		FormTemplateUtil util = new FormTemplateUtil();
		// An empty or null name yields a 14-digit timestamp plus _html.html or _xml.xml under
		// htmlFilePath; a given name is returned unchanged.
		assertTrue(util.getFileName(""), util.getFileName("").matches(folder + "\\d{14}_html\\.html"));
		assertTrue(util.getXmlFileName(null), util.getXmlFileName(null).matches(folder + "\\d{14}_xml\\.xml"));
		assertEquals("kept.html", util.getFileName("kept.html"));
	}
}
