/*
 * Saves an operation log through SaveLogService and reads the stored row back from lg_log.
 */
package elvirio.starshine.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.log.service.SaveLogService;
import elvirio.starshine.common.util.UUIDUtil;

public class SaveLogServiceTest extends WebTestSupport {

	@Test
	public void operationLogWithTheFirstForwardedAddress() {
		// A fresh id makes the user column select exactly this test's row.
		String user = UUIDUtil.getNextValue();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// X-Forwarded-For lists the client first and then the proxies; the log must keep only the
		// first, 127.0.0.9.
		request.addHeader("X-Forwarded-For", "127.0.0.9, 127.0.0.1");
		assertTrue(context.getBean(SaveLogService.class).saveLog("dictionary", "save a row", request, user, "org", "dept"));
		// Column names come back in upper case as map keys.
		Map log = jdbc.queryForMap("select * from lg_log where iduser='" + user + "'");
		sql("delete from lg_log where iduser='" + user + "'");
		assertEquals("127.0.0.9", log.get("IP"));
		assertEquals("save a row", log.get("OPERATEMATTERS"));
		assertEquals("dept", log.get("IDCREATEDEPT"));
		// The log id must be 32 characters long.
		assertEquals(32, log.get("IDLOG").toString().length());
	}
}
