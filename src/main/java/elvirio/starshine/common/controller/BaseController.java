/*
 * Base for the request controllers: an @InitBinder hook makes each controller that extends it
 * convert java.util.Date request parameters with a CustomDateEditor.
 */
package elvirio.starshine.common.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

/**
 *
 * description:controller层基类
 */
@Controller
public class BaseController {
	
	/**
	 * 初始化时间类型参数
	 * @param request
	 * @param binder
	 * @throws Exception
	 */
	@InitBinder
	public void initBinder(HttpServletRequest request, WebDataBinder binder) throws Exception {
		// This runs for every handler of a subclass, and the true flag is passed to the editor as
		// given.
		binder.registerCustomEditor(java.util.Date.class, new CustomDateEditor(true));
	}
}
