/*
 * Runs a DRL rule set against a data map and returns a fresh engine that the rules can update as a
 * fact, carrying the pinion flag and the doc set they leave behind.
 */
package elvirio.starshine.common.drools;

import java.io.Reader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.drools.core.StatefulSession;
import org.springframework.stereotype.Component;

import elvirio.starshine.common.dao.BaseDao;

@Component
public class DroolsDocEngine {
	
	private Set<String> docSet;
	
	private Set<String> docMap;

	private boolean pinion;
	
	public Set<String> getDocMap() {
		return docMap;
	}

	public void setDocMap(Set<String> docMap) {
		this.docMap = docMap;
	}

	public Set<String> getDocSet() {
		return docSet;
	}

	public void setDocSet(Set<String> docSet) {
		this.docSet = docSet;
	}
	
	public boolean isPinion() {
		return pinion;
	}
	
	public void setPinion(boolean pinion) {
		this.pinion = pinion;
	}
	
	public DroolsDocEngine startTaskRule(Reader reader,Map dataMap,BaseDao baseDao)throws Exception{
		DroolsFactory ruleFactory = new DroolsFactory();
		StatefulSession kSession = ruleFactory.getStatefulSession(reader);
		kSession.insert(baseDao);
		// A new instance, not this one, is inserted, so each run starts with pinion false and an
		// empty doc set; docMap stays null.
		DroolsDocEngine ruleEngine = new DroolsDocEngine();
		ruleEngine.setPinion(false);
		Set<String> docSet = new HashSet<String>();
		ruleEngine.setDocSet(docSet);
		kSession.insert(ruleEngine);
		kSession.insert(dataMap);
		try {
			kSession.fireAllRules();
		} finally {
			// The session and the rule packages are released even when a rule throws.
			kSession.dispose();
			ruleFactory.cleanEnginRule();
		}
		return ruleEngine;
	}	
}
