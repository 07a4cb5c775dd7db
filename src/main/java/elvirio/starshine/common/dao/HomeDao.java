/*
 * Reads home-page data for one user with Oracle SQL built by hand and run through the injected
 * BaseDao: pending appointment reminders, the users whose delegations were accepted, and open
 * workflow tasks. Every caller value is passed through escapeLiteral before it is spliced into a
 * quoted literal.
 */
package elvirio.starshine.common.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class HomeDao {
	@Resource
	private BaseDao baseDao;
	/**
	 * Returns rows 0 to limit of appointments made to userId that are still UnAccepted and whose
	 * start-to-end window contains the current database time.
	 */
	public Page findAppointRemind(int limit,String userId)throws Exception{
		StringBuffer sql = new  StringBuffer();
		sql.append("select a.appointSubject,e.name,to_char(a.starttime,'yyyy-mm-dd hh24:mi') startTime ");
		sql.append("from wf_task_appoint a,am_user u,am_user_ex e where a.idappointuser=u.iduser and u.iduser=e.iduser ");
		sql.append("and a.idBeAppointUser='"+escapeLiteral(userId)+"' and a.state='UnAccepted' and sysdate between a.starttime and a.endtime");
		return baseDao.findPageBySql(sql.toString(), 0, limit, true, new String[]{"appointSubject","name","startTime"});
	}	
	public List findTaskAppoint(String userId)throws Exception{
		StringBuffer sql = new  StringBuffer();
		sql.append("select distinct a.idAppointUser from wf_task_appoint a where a.idBeAppointUser='"+escapeLiteral(userId)+"' ");
		sql.append("and a.state='Accepted' and sysdate between a.starttime and a.endtime");
		return baseDao.findListBySql(sql.toString(),new String[]{"idAppointUser"});
	}
	/**
	 * userIds is a comma-separated id list and must not be null, because escapeLiteral passes null
	 * through and replaceAll would then throw. Quotes are doubled before commas are expanded, so
	 * the quotes added by the expansion stay single. The map holds the newest limit tasks under
	 * list and the total number of matched rows under count.
	 */
	public Map findTaskList(String userIds,int limit)throws Exception{
		// turn "a,b,c" into "a','b','c" for the IN clauses below
		userIds=escapeLiteral(userIds).replaceAll(",", "','");
		StringBuffer countSql = new StringBuffer();

		countSql.append("SELECT SUM(COUNT) COUNT FROM (");
		countSql.append("SELECT COUNT(*) COUNT FROM ACT_RU_TASK RES WHERE RES.ASSIGNEE_ IN ('"+userIds+"') AND RES.SUSPENSION_STATE_ = 1 ");
		countSql.append("UNION ALL ");
		countSql.append("SELECT COUNT(*) COUNT FROM ACT_RU_TASK RES INNER JOIN ACT_RU_IDENTITYLINK I ON I.TASK_ID_ = RES.ID_ ");
		countSql.append("  inner join AM_TASK_AUTHORIZE A ON RES.ID_=A.TASKID AND A.IDUSER IN('"+userIds+"') ");
		countSql.append("WHERE RES.ASSIGNEE_ IS NULL AND I.TYPE_ = 'candidate' AND RES.SUSPENSION_STATE_ = 1 ");
		countSql.append(")");
		baseDao.findIntBySql(countSql.toString());
		StringBuffer listSql = new  StringBuffer();
		// Two branches are unioned: tasks assigned directly to one of the ids, and unassigned
		// candidate tasks that AM_TASK_AUTHORIZE grants to one of them. SUSPENSION_STATE_ = 1
		// limits both branches to active tasks.
		listSql.append("select * from (select tmp.*,b.businessValue name from (");
		listSql.append("select distinct RES.PROC_DEF_ID_ processDefinitionId,D.NAME_ processDefinitionName,RES.PROC_INST_ID_ processInstanceId,");
		// Walks from the task's process instance up through its super process instances and takes
		// the non-null business key found on that chain.
		listSql.append("(SELECT BUSINESS_KEY_ FROM ACT_HI_PROCINST WHERE BUSINESS_KEY_ IS NOT NULL START WITH ID_=P.ID_ CONNECT BY PRIOR SUPER_PROCESS_INSTANCE_ID_=ID_) BUSINESS_KEY_,"); 
		listSql.append("RES.NAME_ taskName,TO_CHAR(RES.CREATE_TIME_,'yyyy-mm-dd hh24:mi') taskDate,RES.CREATE_TIME_ ");
		listSql.append("from ACT_RU_TASK RES inner join ACT_RE_PROCDEF D on RES.PROC_DEF_ID_ = D.ID_ ");
		listSql.append("inner join ACT_HI_PROCINST P on RES.PROC_INST_ID_=P.ID_ ");
		listSql.append("WHERE RES.ASSIGNEE_ in ('"+userIds+"') and RES.SUSPENSION_STATE_ = 1 ");
		listSql.append("union all ");
		listSql.append("select distinct RES.PROC_DEF_ID_ processDefinitionId,D.NAME_ processDefinitionName,RES.PROC_INST_ID_ processInstanceId,");
		listSql.append("(SELECT BUSINESS_KEY_ FROM ACT_HI_PROCINST WHERE BUSINESS_KEY_ IS NOT NULL START WITH ID_=P.ID_ CONNECT BY PRIOR SUPER_PROCESS_INSTANCE_ID_=ID_) BUSINESS_KEY_,"); 
		listSql.append("RES.NAME_ taskName,TO_CHAR(RES.CREATE_TIME_,'yyyy-mm-dd hh24:mi') taskDate,RES.CREATE_TIME_ ");
		listSql.append("from ACT_RU_TASK RES inner join ACT_RU_IDENTITYLINK I on I.TASK_ID_ = RES.ID_ ");
		listSql.append("inner join ACT_RE_PROCDEF D on RES.PROC_DEF_ID_ = D.ID_ inner join ACT_HI_PROCINST P on RES.PROC_INST_ID_=P.ID_ ");
		listSql.append("  inner join AM_TASK_AUTHORIZE A ON RES.ID_=A.TASKID AND A.IDUSER IN('"+userIds+"') ");
		listSql.append("WHERE RES.ASSIGNEE_ is null and I.TYPE_ = 'candidate' and RES.SUSPENSION_STATE_ = 1 ");
		// The join on idbusiness drops tasks that have no business key or no matching wf_business
		// row, and the ordering puts the newest task first.
		listSql.append(") tmp,wf_business b where tmp.BUSINESS_KEY_=b.idbusiness order by tmp.CREATE_TIME_ desc)");
		List list =baseDao.findBySql(listSql.toString(), new String[]{},new String[]{});
		List dataList = new ArrayList();
		int len = 0;
		// For 12 rows and limit 5, list gets rows 0 to 4 and count is 12; for 3 rows, all 3 are
		// kept.
		if(list.size()>=limit){
			len = limit;
		}else{
			len = list.size();
		}
		for(int i=0;i<len;i++){
			dataList.add(list.get(i));
		}
		Map map = new HashMap();
		map.put("list", dataList);
		map.put("count",list.size());
		return map;
	}
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil and stays inside its literal; null is
	 * returned as null.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
