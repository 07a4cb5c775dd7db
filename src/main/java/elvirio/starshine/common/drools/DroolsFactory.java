/*
 * Compiles DRL text into a rule base held by the instance and opens stateful sessions on it.
 * cleanEnginRule empties that same rule base, so it must run on the same instance after
 * getStatefulSession.
 */
package elvirio.starshine.common.drools;

import java.io.IOException;
import java.io.Reader;

import org.drools.compiler.compiler.DroolsParserException;
import org.drools.compiler.compiler.PackageBuilder;
import org.drools.core.RuleBase;
import org.drools.core.RuleBaseFactory;
import org.drools.core.StatefulSession;

public class DroolsFactory {
	private RuleBase ruleBase;
	
	public StatefulSession getStatefulSession(Reader reader)throws Exception{
			// A rule base is built anew on every call, and both compile errors and read failures
			// are rethrown as IllegalArgumentException with the cause attached.
			try{
				PackageBuilder  backageBuilder = new PackageBuilder();
				backageBuilder.addPackageFromDrl(reader);
				if (backageBuilder.hasErrors()) {
					throw new DroolsParserException(backageBuilder.getErrors().toString());
				}
				ruleBase = RuleBaseFactory.newRuleBase();
				ruleBase.addPackages(backageBuilder.getPackages());
			}catch (DroolsParserException e) {
				throw new IllegalArgumentException("Drl文件解析失败", e);
			} catch (IOException e) {
				throw new IllegalArgumentException("Drl文件读取失败", e);
			}
			return ruleBase.newStatefulSession();
	}
	
	/**
	 * Removes every package by name; calling it before getStatefulSession leaves ruleBase null, so
	 * it throws.
	 */
	public void cleanEnginRule()throws Exception{
			for(org.drools.core.rule.Package pg:ruleBase.getPackages()){   
				 ruleBase.removePackage(pg.getName());
			 }
	}

}
