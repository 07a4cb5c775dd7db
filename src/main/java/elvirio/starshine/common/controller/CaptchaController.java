/*
 * Serves a captcha image at /CaptchaController.do?getCaptchaImage by handing the request and
 * response straight to CaptchaService, which writes the image itself.
 */
package elvirio.starshine.common.controller;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import elvirio.starshine.common.service.CaptchaService;

/**
 *
 * description:验证码图片生成
 */
@Controller
@RequestMapping("/CaptchaController.do")
public class CaptchaController extends BaseController {
	
	@Resource
	private CaptchaService captchaService;
	
	/**
	 * 输出验证码图片
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "getCaptchaImage")
	public void genernateCaptchaImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Nothing is returned, so the response body is whatever CaptchaService writes to the
		// response.
		captchaService.getCaptchaImage(request, response);		
	} 
}
