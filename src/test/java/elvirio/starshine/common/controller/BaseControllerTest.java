/*
 * Checks the date conversion registered by BaseController.initBinder: full timestamps and
 * date-only strings parse to the same instants as the yyyy-MM-dd HH:mm:ss format, an empty string
 * binds to null, and any other layout is refused.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.TypeMismatchException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.bind.WebDataBinder;

public class BaseControllerTest {

	@Test
	public void dateParametersWithOrWithoutTimeAndEmpty() throws Exception {
		WebDataBinder binder = new WebDataBinder(null);
		new BaseController().initBinder(new MockHttpServletRequest(), binder);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(format.parse("2024-05-06 07:08:09"), binder.convertIfNecessary("2024-05-06 07:08:09", Date.class));
		assertEquals(format.parse("2024-05-06 00:00:00"), binder.convertIfNecessary("2024-05-06", Date.class));
		assertNull(binder.convertIfNecessary("", Date.class));
		// Reaching the catch is the passing path; if the conversion succeeds, the AssertionError
		// below fails the test.
		try {
			binder.convertIfNecessary("06/05/2024", Date.class);
		} catch (TypeMismatchException e) {
			return;
		}
		throw new AssertionError("a wrong date is refused");
	}
}
