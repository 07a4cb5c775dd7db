/*
 * Exposes data dictionary operations as JSON endpoints under /DictionaryController.do, each chosen
 * by a request parameter name such as findDictionaryTree. Each handler reads its string parameters
 * and, except for pageStart and limit, turns null into an empty string with
 * StringUtil.nullToEmpty. It then passes them to DictionaryService and returns the service's
 * ListJson or EditJson unchanged as the response body. The save and update handlers first parse
 * the jsonStr parameter into an Object array with JsonUtil.jsonToArray. The class holds no state
 * besides the injected service.
 */
package elvirio.starshine.common.controller;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import elvirio.starshine.common.json.EditJson;
import elvirio.starshine.common.json.ListJson;
import elvirio.starshine.common.service.DictionaryService;
import elvirio.starshine.common.util.JsonUtil;
import elvirio.starshine.common.util.StringUtil;

/**
 *
 * description:数据字典模块
 */
@Controller
@RequestMapping("/DictionaryController.do")
public class DictionaryController extends BaseController {
	
	@Resource
	private DictionaryService dictionaryService;
	
	/**
	 * description:得到数据字典中的机构实体
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDictionaryEnt")
	public ListJson findDictionaryEnt(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// No request input is read, so the request and response are unused.
		return dictionaryService.findDictionaryEnt();
	}
	
	/**
	 * description:实体树拼接
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDictionaryTree")
	public ListJson findDictionaryTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// idOrg and id are read in this order but passed to the service as (id, idOrg).
		String idOrg = StringUtil.nullToEmpty(request.getParameter("idOrg"));
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		return dictionaryService.findDictionaryTree(id, idOrg);
	}
	
	/**
	 * description:获得数据字典列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDictionaryEntList")
	public ListJson findDictionaryEntList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		String value = StringUtil.nullToEmpty(request.getParameter("value"));
		String values = StringUtil.nullToEmpty(request.getParameter("values"));
		// pageStart and limit skip nullToEmpty, so both must be present integers; a missing or
		// non-numeric one raises NumberFormatException before the service runs.
		int start = Integer.parseInt(request.getParameter("pageStart"));
		int limit = Integer.parseInt(request.getParameter("limit"));
		
		// The sort parameters default to empty strings and are passed through unchecked.
		String columnname = StringUtil.nullToEmpty(request.getParameter("iSortCol"));
		String Sort = StringUtil.nullToEmpty(request.getParameter("sSortDir"));
		
		// The argument order differs from the read order: start and limit come before the value
		// filters.
		return dictionaryService.findDictionaryEntList(id, start, limit, value, values, columnname, Sort);
	}
	
	/**
	 * description:按实体和值获得数据字典列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDictionaryEntLists")
	public ListJson findDictionaryEntLists(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Absent id or value reach the service as empty strings.
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		String value = StringUtil.nullToEmpty(request.getParameter("value"));
		return dictionaryService.findDictionaryEntLists(id, value);
	}
	
	/**
	 * description:获得实体属性名
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findEntAttrib")
	public ListJson findEntAttrib(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Only the id parameter is read, and it defaults to an empty string.
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		return dictionaryService.findEntAttrib(id);
	}
	
	/**
	 * description:查询实体属性名
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findEntAttribDetail")
	public ListJson findEntAttribDetail(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		return dictionaryService.findEntAttribDetail(id);
	}
	
	/**
	 * description:查询父类录入
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findParentDic")
	public ListJson findParentDic(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String idDictionary = StringUtil.nullToEmpty(request.getParameter("idDictionary"));
		// The id comes from the bn_id request parameter and goes to the service after
		// idDictionary.
		String id = StringUtil.nullToEmpty(request.getParameter("bn_id"));
		return dictionaryService.findParentDic(idDictionary, id);
	}
	
	/**
	 * description:查询文件列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDicFile")
	public ListJson findDicFile(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The request parameter is spelled fileOrder, with a capital O.
		String fileorder = StringUtil.nullToEmpty(request.getParameter("fileOrder"));
		return dictionaryService.findDicFile(fileorder);
	}
	
	/**
	 * description:删除实体的业务ID对应List
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "deleteDicData")
	public EditJson deleteDicData(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String bn_id = StringUtil.nullToEmpty(request.getParameter("bn_id"));
		String idDictionary = StringUtil.nullToEmpty(request.getParameter("idDictionary"));
		// The service takes idDictionary first, the reverse of the read order; either may be an
		// empty string.
		return dictionaryService.deleteDicData(idDictionary, bn_id);
	}
	
	/**
	 * description:插入一条实体信息，数据以JSON数组传入
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "saveDicData")
	public EditJson saveDicData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String idDictionary = StringUtil.nullToEmpty(request.getParameter("idDictionary"));
		String jsonStr = StringUtil.nullToEmpty(request.getParameter("jsonStr"));
		// The javadoc expects jsonStr to hold a JSON array, which becomes the Object array passed
		// to the service.
		Object[] object = JsonUtil.jsonToArray(jsonStr);
		return dictionaryService.saveDicData(idDictionary, object);
	}
	
	/**
	 * description:更新一条实体信息
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "updateDicData")
	public EditJson updateDicData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String idDictionary = StringUtil.nullToEmpty(request.getParameter("idDictionary"));
		String bn_id = StringUtil.nullToEmpty(request.getParameter("bn_id"));
		String jsonStr = StringUtil.nullToEmpty(request.getParameter("jsonStr"));
		// This is parsed the same way as in saveDicData, and bn_id is passed alongside it.
		Object[] object = JsonUtil.jsonToArray(jsonStr);
		return dictionaryService.updateDicData(idDictionary, bn_id, object);
	}

	/**
	 * description:获取实体/文件资源信息列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(params = "findDictionaryList")
	public ListJson findDictionaryList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String data_source = StringUtil.nullToEmpty(request.getParameter("data_source"));
		String id = StringUtil.nullToEmpty(request.getParameter("id"));
		String filterData = StringUtil.nullToEmpty(request.getParameter("filterData"));
		// The client parameter is named filter but is passed as filterText, and the service takes
		// id before data_source.
		String filterText = StringUtil.nullToEmpty(request.getParameter("filter"));
		String searchText = StringUtil.nullToEmpty(request.getParameter("searchText"));
		return dictionaryService.findDictionaryList(id, data_source, filterData, filterText, searchText);
	}
}
