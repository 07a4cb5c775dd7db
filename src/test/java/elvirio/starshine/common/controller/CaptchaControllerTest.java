/*
 * Calls the captcha endpoint through the shared mock application and expects an uncached JPEG 80
 * pixels wide, with the code stored in the session.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.service.CaptchaService;

public class CaptchaControllerTest extends WebTestSupport {

	@Test
	public void captchaImageWithItsCodeInTheSession() throws Exception {
		MvcResult result = mockMvc.perform(get("/CaptchaController.do?getCaptchaImage")).andReturn();
		assertEquals("image/jpeg", result.getResponse().getContentType());
		assertEquals("no-cache", result.getResponse().getHeader("Cache-Control"));
		assertEquals(80, ImageIO.read(new ByteArrayInputStream(result.getResponse().getContentAsByteArray())).getWidth());
		String code = (String) result.getRequest().getSession().getAttribute(CaptchaService.CAPTCHA_SESSION_KEY);
		// The code itself is the failure message, so a wrong value shows in the report; it must be
		// four upper-case letters or digits.
		assertTrue(code, code.matches("[A-Z0-9]{4}"));
	}
}
