/*
 * Returns rule data source values for a source and case id by calling DroolsApi.findRuleDataSource
 * and wrapping the map's "value" entry in an EditJson. Unlike the other controllers it does not
 * extend BaseController, so no Date editor is registered for its handlers.
 */
package elvirio.starshine.common.controller;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import elvirio.starshine.common.drools.DroolsApi;
import elvirio.starshine.common.json.EditJson;
import elvirio.starshine.common.util.StringUtil;

/**
 *
 * description:规则引擎视图展示模块
 */
@Controller
@RequestMapping("/DroolsController.do")
public class DroolsController {
	
	@Resource
	private DroolsApi droolsApi;
	
	@ResponseBody
	@RequestMapping(params = "findRuleDataSource")
	public EditJson findRuleDataSource(HttpServletRequest request, HttpServletResponse response) throws Exception {
		EditJson editJson = new EditJson();
		
		// Both parameters default to empty strings when absent.
		String source = StringUtil.nullToEmpty(request.getParameter("source"));
		String idCase = StringUtil.nullToEmpty(request.getParameter("idCase"));
		
		Map valueMap = droolsApi.findRuleDataSource(source, idCase);
		// Only the "value" entry becomes the bean, and any other map entries are dropped.
		editJson.setBean(valueMap.get("value"));
		// Success is set true whenever the API call returns; exceptions propagate to the caller
		// instead.
		editJson.setSuccess(true);
		return editJson;
	}
}
