/*
 * Supplies the home page's two reminder lists, appointment reminders and to-do reminders, by
 * passing the limit and userId request parameters straight to HomeService.
 */
package elvirio.starshine.common.controller;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import elvirio.starshine.common.json.ListJson;
import elvirio.starshine.common.service.HomeService;

/**
 *
 * description:用户登录模块后自带首页模块
 */
@Controller
@RequestMapping("/HomeController.do")
public class HomeController extends BaseController{

	@Resource
	private HomeService homeService;
	
	/**
	 * description:约谈提醒
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findAppointRemind")
	public ListJson findAppointRemind(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike the other controllers, the parameters are passed raw: an absent limit or userId
		// reaches the service as null, and limit stays a string.
		String limit = request.getParameter("limit");
		String userId = request.getParameter("userId");
		return homeService.findAppointRemind(limit,userId);
	}
	
	/**
	 * description:待办提醒
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findToDoRemind")
	public ListJson findToDoRemind(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This uses the same raw parameter handling as findAppointRemind.
		String limit = request.getParameter("limit");
		String userId = request.getParameter("userId");
		return homeService.findToDoRemind(limit, userId);
	}
}
