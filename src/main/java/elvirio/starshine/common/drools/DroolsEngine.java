/*
 * Compiles a DRL source on each call, inserts the caller's facts plus a fresh DroolsEngine, fires
 * the rules, then copies pinion and result from that fresh instance back onto this one. The
 * synchronized methods run a pass and read those fields while holding the lock, because every pass
 * overwrites them.
 */
package elvirio.starshine.common.drools;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.drools.core.StatefulSession;
import org.springframework.stereotype.Component;

import elvirio.starshine.common.dao.BaseDao;

@Component
public class DroolsEngine {
	@Resource
	private BaseDao baseDao;
	@Resource
	private DroolsApi droolsApi;
	private Map activiMap;
	
	private List<Map> result;
	
	private boolean pinion;
	
	public Map getActiviMap() {
		return activiMap;
	}
	public void setActiviMap(Map activiMap) {
		this.activiMap = activiMap;
	}	
	
	public List<Map> getResult() {
		return result;
	}
	public void setResult(List<Map> result) {
		this.result = result;
	}
	public boolean isPinion() {
		return pinion;
	}
	public void setPinion(boolean pinion) {
		this.pinion = pinion;
	}
	
	public String createTaskRule(String json,String first,String countersin)throws Exception{
		return droolsApi.getTaskRule(json, first, countersin);
	}
	/**
	 * Returns the pinion flag the rules left on the inserted engine, which starts as false.
	 */
	public synchronized boolean taskAutho(Reader reader,Map dataMap,List userList,BaseDao baseDao)throws Exception{
		this.startTaskRule(reader, dataMap, userList, baseDao);
		return pinion;
		
	}
	public synchronized List<Map> TaskAuthoList(Reader reader,Map dataMap,List userList,BaseDao baseDao)throws Exception{
		this.startTaskRule(reader, dataMap, userList, baseDao);
		return result;
		
	}
	public synchronized List formRuleList(Map map,Reader reader)throws Exception{
		this.startRule(map, reader, baseDao);
		return result;
	}

	/**
	 * Inserts dataMap, userList, droolsApi and an engine with an empty result list and activiMap.
	 * After the rules fire, result holds that list with duplicate idUser entries removed.
	 */
	public void startTaskRule(Reader reader,Map dataMap,List userList,BaseDao baseDao)throws Exception{
		DroolsFactory ruleFactory = new DroolsFactory();
		StatefulSession kSession = ruleFactory.getStatefulSession(reader);
		kSession.insert(dataMap);
		kSession.insert(userList);
		kSession.insert(droolsApi);
		DroolsEngine ruleEngine = new DroolsEngine();
		ruleEngine.setPinion(false);
		Map map = new HashMap();
		ruleEngine.setActiviMap(map);
		List<Map> list =new ArrayList<Map>();
		ruleEngine.setResult(list);
		kSession.insert(ruleEngine);
		try {
			kSession.fireAllRules();
		} finally {
			kSession.dispose();
			ruleFactory.cleanEnginRule();
		}
		this.setPinion(ruleEngine.isPinion());
		this.setResult(this.getNoSameList(ruleEngine.getResult()));
	}
	/**
	 * Unlike startTaskRule, the inserted engine gets no result list, so result becomes null unless
	 * a rule sets one.
	 */
	public void startRule(Map factMap,Reader reader,BaseDao baseDao)throws Exception{
		DroolsFactory ruleFactory = new DroolsFactory();
		StatefulSession kSession = ruleFactory.getStatefulSession(reader);
		kSession.insert(factMap);
		DroolsEngine ruleEngine = new DroolsEngine();
		ruleEngine.setPinion(false);
		Map map = new HashMap();
		ruleEngine.setActiviMap(map);
		kSession.insert(ruleEngine);
		kSession.insert(baseDao);
		try {
			kSession.fireAllRules();
		} finally {
			kSession.dispose();
			ruleFactory.cleanEnginRule();
		}
		this.setPinion(ruleEngine.isPinion());
		this.setResult(ruleEngine.getResult());
	}
	
	/**
	 * Keeps the first map for each idUser string, in input order, by comparing each entry with
	 * every map already kept. For example, [{idUser:1},{idUser:2},{idUser:1}] gives the first two.
	 * Every entry needs a non-null idUser, or toString throws.
	 */
	public List getNoSameList(List list)throws Exception{
		List result = new ArrayList();
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				boolean same = false;
				Map childrenMap = (Map) list.get(i);
				String value = childrenMap.get("idUser").toString(); 
				if(result.size()>0){
					for(int j=0;j<result.size();j++){
						Map resultMap = (Map) result.get(j);
						String resultValue = resultMap.get("idUser").toString();
						if(value.equals(resultValue)){
							same = true;
						}
					}
				}
				if(same==false){
					result.add(childrenMap);
				}
			}
			return result;
		}else{
			return result;
		}
	}

}
