/*
 * Builds reminder lists for a user from HomeDao: appointment reminders as a page, and pending
 * tasks for the user plus the idAppointUser ids that findTaskAppoint returns. Both methods parse
 * limit as an integer and rethrow any failure, a non-numeric limit included, as BusinessException.
 */
package elvirio.starshine.common.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import elvirio.starshine.common.dao.HomeDao;
import elvirio.starshine.common.dao.Page;
import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.json.ListJson;
import elvirio.starshine.common.util.StringUtil;

@Service
public class HomeService {

    @Resource
    private HomeDao homeDao;

    /**
     * 查询预约提醒信息
     * @param limit 限制条数
     * @param userId 用户编号
     * @return
     */
    public ListJson findAppointRemind(String limit, String userId){
        ListJson listJson = new ListJson();
        try{
            // A non-numeric limit throws NumberFormatException, which is wrapped below.
            Page page = homeDao.findAppointRemind(Integer.parseInt(limit),userId);
            listJson.setItems(page.getResult());
            listJson.setTotal(page.getTotalCount());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }

        return listJson;
    }
    
    /**
     * 查询待办提醒
     * @param limit 限制条数
     * @param userId 用户编号
     * @return
     */
    public ListJson findToDoRemind(String limit, String userId){
    	ListJson listJson = new ListJson();
        try{
        	//查询代办人给我委派的人
        	List<Map> taskAppoint = homeDao.findTaskAppoint(userId);
        	// Widens userId into a comma-separated list, so "u1" with appointed users u2 and u3
        	// becomes "u1,u2,u3".
        	for(Map map:taskAppoint){
        		userId += ","+map.get("idAppointUser").toString();
        	}
        	// The returned map holds the rows under "list" and a separate number under "count".
        	Map taskMap = homeDao.findTaskList(userId,Integer.parseInt(limit));
        	List<Map> taskList = (List<Map>)taskMap.get("list");
			int count = Integer.parseInt(taskMap.get("count").toString());
			Map map = null;
			String processDefinitionName="";
			String name = "";
			String taskName ="";
			List<Map> results = new ArrayList<Map>();
			for(Map task :taskList){
				map = new HashMap();
				// Null columns become empty strings, so each result map always has all three keys.
				processDefinitionName = StringUtil.nullToObject(task.get("PROCESSDEFINITIONNAME"),"").toString();
				name = StringUtil.nullToObject(task.get("NAME"),"").toString();
				taskName = StringUtil.nullToObject(task.get("TASKNAME"),"").toString();
				map.put("name", name);
				map.put("taskName", taskName);
				map.put("processDefinitionName", processDefinitionName);
				results.add(map);
			}
            listJson.setItems(results);
            // The total comes from the DAO count, not from the size of results.
            listJson.setTotal(count);
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }

        return listJson;
    }
}
