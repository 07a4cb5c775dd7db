/*
 * Tests small utilities: Base64 encoding, DynaBeanUtil's flattening of objects, TimeStampUtil's
 * format, ConfigUtil's settings and application lookup, and WordUtil's merging. The configuration
 * test seeds an org with two applications and removes them in finally; the Word test writes parts
 * into a temporary directory and reads the results back as text.
 */
package elvirio.starshine.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.beanutils.LazyDynaBean;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.dao.Page;
import elvirio.starshine.common.json.EditJson;

public class UtilTest extends WebTestSupport {

	@Test
	public void base64RoundTripOverSeveralLines() {
		// The 9 bytes of "starshine" make 12 characters with no padding.
		assertEquals("c3RhcnNoaW5l", Base64Util.encode("starshine"));
		String text = "starshine common module: a text long enough for more than one MIME line of output";
		String encoded = Base64Util.encode(text);
		// Long output is split into CRLF-separated lines, and decode must read across them.
		assertTrue(encoded.contains("\r\n"));
		assertEquals(text, Base64Util.decode(encoded));
		// Non-ASCII text must round-trip unchanged.
		assertEquals("成都 Chengdu", Base64Util.decode(Base64Util.encode("成都 Chengdu")));
	}

	@Test
	public void dynaBeanOfObjectsFields() {
		Page page = new Page();
		page.setTotalCount(5);
		page.setResult(Arrays.asList("row"));
		EditJson editJson = new EditJson();
		editJson.setSuccess(true);
		// Keys are the simple class name, a dot and the field name; totalCount comes back as the
		// Long 5L.
		LazyDynaBean bean = DynaBeanUtil.getDynaBean(new Object[] { page, editJson });
		assertEquals(5L, bean.get("Page.totalCount"));
		assertEquals(Arrays.asList("row"), bean.get("Page.result"));
		assertEquals(true, bean.get("EditJson.success"));
	}

	@Test
	public void timeStamp() {
		// The fraction after the seconds may have one to three digits.
		assertTrue(TimeStampUtil.getTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{1,3}"));
	}

	@Test
	public void settingsAndApplicationIdOfAnOrg() throws Exception {
		assertEquals("starshine", ConfigUtil.getPropertyValue("applicationName"));
		String id = UUIDUtil.getNextValue();
		// Two applications share the org; the lookup must pick the one named after
		// applicationName, and 'x' plus substring(1) keeps the other id the same length.
		sql("insert into am_org (idorg, orgname) values ('" + id + "','Org')",
				"insert into am_application values ('" + id + "','starshine','" + id + "')",
				"insert into am_application values ('x" + id.substring(1) + "','other','" + id + "')");
		Session session = context.getBean(SessionFactory.class).openSession();
		try {
			assertEquals(id, ConfigUtil.getApplicationId(session, id));
			// An unknown org gives an empty string, not null.
			assertEquals("", ConfigUtil.getApplicationId(session, "none"));
		} finally {
			session.close();
			// Application rows go before their org.
			sql("delete from am_application where idorg='" + id + "'", "delete from am_org where idorg='" + id + "'");
		}
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void wordDocumentsMergedToWordOrPdf() throws Exception {
		// The parts are written as plain text, so the outputs can be read back as text.
		File dir = Files.createTempDirectory("word").toFile();
		File[] files = { new File(dir, "1.doc"), new File(dir, "2.doc"), new File(dir, "3.doc") };
		for (int i = 0; i < files.length; i++) {
			Files.write(files[i].toPath(), ("part " + i).getBytes("UTF-8"));
		}
		WordUtil word = new WordUtil();
		word.mergeWordToWord(Arrays.asList(files[0].getPath(), files[1].getPath(), files[2].getPath()), dir + "/all.doc");
		// Merged parts are joined by form-feed page breaks in input order.
		assertEquals("part 0\fpart 1\fpart 2", text(new File(dir, "all.doc")));
		word.mergeWordToPdf(Arrays.asList(files[0].getPath(), files[1].getPath()), dir + "/all.pdf");
		// The PDF output holds the same text, joined the same way.
		assertEquals("part 0\fpart 1", text(new File(dir, "all.pdf")));
		word.wordToPdf(files[2].getPath(), dir + "/3.pdf");
		assertEquals("part 2", text(new File(dir, "3.pdf")));
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}
}
