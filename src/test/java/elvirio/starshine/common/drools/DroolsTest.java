/*
 * Tests the rule engine: data sources resolved through entity metadata, task rules built from JSON
 * conditions, hand-written DRL run by DroolsEngine and DroolsDocEngine, a custom dictionary
 * filter, a template rule and a parse failure. createCase runs before each test and creates four
 * tables named from a random suffix, registers them in em_entity and em_attrib, and adds three
 * users; dropCase drops the tables and deletes every metadata, user, role and group row bearing
 * the suffix. Case c1 leads to entity row n1, whose KIND points to dictionary row k1 and whose
 * sub-entity column points to s1.
 */
package elvirio.starshine.common.drools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.dao.BaseDao;
import elvirio.starshine.common.util.UUIDUtil;

public class DroolsTest extends WebTestSupport {

	private static final String ID = UUIDUtil.getNextValue().substring(0, 8);
	/** 应用、业务实体、子实体、字典 */
	private static final String APP = "A" + ID, ENT = "N" + ID, SUB = "S" + ID, DIC = "K" + ID;
	/**
	 * The application table comes first; its case column is named after ENT.
	 */
	private static final String[] TABLES = { "EM_PV_" + APP, "BN_" + ENT, "BN_" + SUB, "BN_" + DIC };

	@Before
	public void createCase() {
		// The application table has one column named after ENT holding each case's entity row id;
		// each BN_ table keys on ID plus its entity id, and the case table links to the sub-entity
		// through its ID+SUB column.
		sql("create table " + TABLES[0] + " (IDCASE varchar2(32), " + ENT + " varchar2(32))",
				"create table " + TABLES[1] + " (ID" + ENT + " varchar2(32), TITLE varchar2(50), KIND varchar2(32), AMOUNT number, ID" + SUB + " varchar2(32))",
				"create table " + TABLES[2] + " (ID" + SUB + " varchar2(32), NOTE varchar2(50))",
				"create table " + TABLES[3] + " (ID" + DIC + " varchar2(32), LABEL varchar2(50))",
				"insert into " + TABLES[0] + " values ('c1','n1')", "insert into " + TABLES[1] + " values ('n1','Hello','k1',150,'s1')",
				"insert into " + TABLES[2] + " values ('s1','Sub note')", "insert into " + TABLES[3] + " values ('k1','Kind one')",
				"insert into em_entity values ('" + APP + "','" + APP + "','" + TABLES[0] + "','App',null,'0','Y','Y')",
				"insert into em_entity values ('" + ENT + "','" + ENT + "','" + TABLES[1] + "','Case',null,'1','Y','Y')",
				"insert into em_entity values ('" + SUB + "','" + SUB + "','" + TABLES[2] + "','Sub',null,'1','Y','Y')",
				"insert into em_entity values ('" + DIC + "','" + DIC + "','" + TABLES[3] + "','Kinds','LABEL','2','Y','Y')",
				attrib("1", ENT, "TITLE", "String", null), attrib("2", ENT, "KIND", "Entity", DIC), attrib("3", ENT, "AMOUNT", "Number", null),
				attrib("4", SUB, "NOTE", "String", null), attrib("5", DIC, "LABEL", "String", null),
				"update em_attrib set isdisplayattrib='Y' where idattrib='5" + ID + "'");
		// u1 and u3 are in department D1 and u2 in D2; names are Li, Wang and Zhao.
		String[][] users = { { "u1", "D1", "Li" }, { "u2", "D2", "Wang" }, { "u3", "D1", "Zhao" } };
		for (String[] user : users) {
			sql("insert into am_user values ('" + user[0] + ID + "','" + user[1] + ID + "','staff')",
					"insert into am_user_ex values ('" + user[0] + ID + "','" + user[2] + "','clerk')");
		}
	}

	private static String attrib(String id, String ent, String name, String type, String related) {
		// The attribute id also goes in unquoted as a number, and related names the target entity
		// of an Entity-typed attribute; every attribute gets 'N' last, and createCase then marks
		// LABEL as the display attribute.
		return "insert into em_attrib values ('" + id + ID + "','" + ent + "','" + name + "','" + name + "','" + name + "',"
				+ id + ",'" + type + "'," + (related == null ? "null" : "'" + related + "'") + ",'N')";
	}

	@After
	public void dropCase() {
		for (String table : TABLES) {
			sql("drop table " + table);
		}
		// Role and group rows are only inserted by one test, but deleting them every time is
		// harmless when none exist.
		sql("delete from em_entity where ident like '%" + ID + "'", "delete from em_attrib where idattrib like '%" + ID + "'",
				"delete from am_user where iduser like '%" + ID + "'", "delete from am_user_ex where iduser like '%" + ID + "'",
				"delete from am_user_group where iduser like '%" + ID + "'", "delete from am_user_role where iduser like '%" + ID + "'");
	}

	private static Object dataSource(String source, String idCase) throws Exception {
		// The test fails unless success is true; the value itself is returned from bean.
		JSONObject json = json("/DroolsController.do?findRuleDataSource", "source", source, "idCase", idCase);
		assertEquals(true, json.get("success"));
		return json.get("bean");
	}

	@Test
	public void ruleDataSourceValueForACase() throws Exception {
		// The path reads application, entity, attribute; for case c1 it resolves through n1 to the
		// title.
		assertEquals("Hello", dataSource(APP + "." + ENT + ".TITLE", "c1"));
		// An Entity-typed attribute comes back as an id/text pair, with text taken from the
		// dictionary's display attribute LABEL.
		assertEquals(JSONObject.fromObject("{id:'k1',text:'Kind one'}"), dataSource(APP + "." + ENT + ".KIND", "c1"));
		// A path through SUB follows n1's sub-entity column to s1.
		assertEquals("Sub note", dataSource(APP + "." + ENT + "." + SUB + ".NOTE", "c1"));
		// An unknown case gives an empty string, or an empty id/text pair for an Entity-typed
		// attribute.
		assertEquals("", dataSource(APP + "." + ENT + ".TITLE", "c9"));
		assertEquals(JSONObject.fromObject("{id:'',text:''}"), dataSource(APP + "." + ENT + ".KIND", "c9"));
	}

	/**
	 * Ids get the suffix appended; duplicates are kept so the tests can check that each user is
	 * listed once.
	 */
	private static List users(String... ids) {
		List list = new ArrayList();
		for (String id : ids) {
			Map user = new HashMap();
			user.put("idUser", id + ID);
			list.add(user);
		}
		return list;
	}

	private static String ids(List<Map> users) {
		StringBuffer ids = new StringBuffer();
		for (Map user : users) {
			// The suffix is stripped so results read as "u1 u3"; an empty list gives "".
			ids.append(user.get("idUser").toString().replace(ID, "")).append(' ');
		}
		return ids.toString().trim();
	}

	private static String condition(String name, String type, String filter, String value) {
		// filterName packs name and type joined by &, for example dept&String.
		return "{filterName:{id:'" + name + "&" + type + "'},filter:{id:'" + filter + "'},filterValue:'" + value + "'}";
	}

	@Test
	public void taskRuleFromAttributesGivesEachPassingUserOnce() throws Exception {
		DroolsEngine engine = context.getBean(DroolsEngine.class);
		BaseDao baseDao = context.getBean(BaseDao.class);
		// Both conditions sit in one rule: department D1 and amount above 100.
		String json = "[{ruleObj_1:" + condition("dept", "String", "equal", "D1" + ID) + ",ruleObj_2:"
				+ condition("amount", "Number", "greater", "100") + ",name:'r',type:'user',order:1}]";
		String drl = engine.createTaskRule(json, "Y", "N");
		Map dataMap = new HashMap();
		dataMap.put("amount", "150");
		// u2 fails the department condition and u1, given twice, is listed once, so the result is
		// u1 u3.
		assertEquals("u1 u3", ids(engine.TaskAuthoList(new StringReader(drl), dataMap, users("u1", "u2", "u3", "u1"), baseDao)));
		dataMap.put("amount", "50");
		// Amount 50 fails "greater than 100", so no user passes and taskAutho is false.
		assertEquals("", ids(engine.TaskAuthoList(new StringReader(drl), dataMap, users("u1", "u3"), baseDao)));
		assertFalse(engine.taskAutho(new StringReader(drl), dataMap, users("u1"), baseDao));
	}

	@Test
	public void taskRuleFromADataSourceOfTheCase() throws Exception {
		DroolsEngine engine = context.getBean(DroolsEngine.class);
		// The user condition lists two ids separated by a comma, the amount comes from the case
		// data source via idCase, and the name must not be Wang.
		String json = "[{ruleObj_1:" + condition("user", "String", "equal", "u1" + ID + ",u2" + ID) + ",ruleObj_2:"
				+ condition(APP + "." + ENT + ".AMOUNT", "Number", "greater_or_equal", "150") + ",ruleObj_3:"
				+ condition("name", "String", "not_equal", "Wang") + ",name:'r',type:'user',order:1}]";
		String drl = engine.createTaskRule(json, "N", "N");
		Map dataMap = new HashMap();
		dataMap.put("idCase", "c1");
		// u2 is Wang and u3 is not in the user list; u1 passes with amount 150 meeting
		// greater_or_equal 150.
		assertEquals("u1", ids(engine.TaskAuthoList(new StringReader(drl), dataMap, users("u1", "u2", "u3"), context.getBean(BaseDao.class))));
	}

	@Test
	public void taskRuleOnUsersDeptsRolesAndGroupsWithQuotesInTheirIds() throws Exception {
		// The role and group ids contain a quote, doubled as '' inside the SQL literal.
		sql("insert into am_user_role values ('ur" + ID + "','u1" + ID + "','r''1" + ID + "')",
				"insert into am_user_group values ('ug" + ID + "','u1" + ID + "','g''1" + ID + "')");
		DroolsEngine engine = context.getBean(DroolsEngine.class);
		// In Java, \\' becomes \' inside the single-quoted JSON strings; each list mixes the real
		// id with another entry. Only u1 has the role and group, so u3, though in D1, fails.
		String json = "[{ruleObj_1:" + condition("user", "String", "equal", "u1" + ID + ",O\\'Neil") + ",ruleObj_2:"
				+ condition("dept", "String", "equal", "D1" + ID + ",R\\'D") + ",ruleObj_3:" + condition("role", "String", "equal", "r\\'1" + ID)
				+ ",ruleObj_4:" + condition("group", "String", "equal", "x,g\\'1" + ID) + ",name:'r',type:'user',order:1}]";
		String drl = engine.createTaskRule(json, "Y", "N");
		assertEquals("u1", ids(engine.TaskAuthoList(new StringReader(drl), new HashMap(), users("u1", "u2", "u3"), context.getBean(BaseDao.class))));
	}

	@Test
	public void taskAuthoAndDocumentRulesReturnWhatTheRulesSet() throws Exception {
		// Both rules fire when the map's kind is contract; "pass" sets the pinion on a
		// DroolsEngine and "doc" adds contract.doc on a DroolsDocEngine.
		String drl = "package t;\nimport java.util.Map;\nimport elvirio.starshine.common.drools.*;\n"
				+ "rule \"pass\" when $e: DroolsEngine() $m: Map(this[\"kind\"] == \"contract\") then $e.setPinion(true); end\n"
				+ "rule \"doc\" when $e: DroolsDocEngine() $m: Map(this[\"kind\"] == \"contract\") then $e.getDocSet().add(\"contract.doc\"); $e.setPinion(true); end";
		Map dataMap = new HashMap();
		dataMap.put("kind", "contract");
		BaseDao baseDao = context.getBean(BaseDao.class);
		// The user list is empty, yet taskAutho is true because the rule sets the pinion.
		assertTrue(context.getBean(DroolsEngine.class).taskAutho(new StringReader(drl), dataMap, users(), baseDao));
		DroolsDocEngine doc = context.getBean(DroolsDocEngine.class).startTaskRule(new StringReader(drl), dataMap, baseDao);
		assertTrue(doc.isPinion());
		assertEquals("[contract.doc]", doc.getDocSet().toString());
		dataMap.put("kind", "letter");
		// kind letter matches neither rule, so the pinion stays false.
		assertFalse(context.getBean(DroolsDocEngine.class).startTaskRule(new StringReader(drl), dataMap, baseDao).isPinion());
	}

	@Test
	public void customDictionaryFilterRunsTheRules() throws Exception {
		// The rule fires only when the map's filter entry is true; it lists the suffixed users of
		// am_user_ex, leaving out the name passed as data_source.
		String drl = "package t;\nimport java.util.Map;\nimport elvirio.starshine.common.drools.DroolsEngine;\n"
				+ "import elvirio.starshine.common.dao.BaseDao;\nrule \"custom\" when $e: DroolsEngine() $m: Map(this[\"filter\"] == true)"
				+ " $d: BaseDao() then $e.setResult($d.findListBySql(\"select iduser as id, name as text from am_user_ex where"
				+ " iduser like '%" + ID + "' and name <> '\" + $m.get(\"data_source\") + \"' order by iduser\", new String[]{\"id\",\"text\"})); end";
		JSONObject filter = new JSONObject();
		filter.put("filterType", "Custom");
		filter.put("filterText", drl);
		// data_source Wang drops u2, leaving Li (u1) and Zhao (u3) in iduser order, so the total
		// is 2 and the second item is Zhao.
		JSONObject json = json("/DictionaryController.do?findDictionaryList", "data_source", "Wang", "filterData", filter.toString());
		assertEquals("2", json.getString("total"));
		assertEquals("Zhao", json.getJSONArray("items").getJSONObject(1).getString("text"));
	}

	@Test
	public void ruleFromATemplateCompiles() throws Exception {
		// The condition, action, comment and name fill the template; the first rule is named
		// check_0 and the comment appears as "// no kind".
		String drl = context.getBean(DroolsApi.class).createRule("$m: Map(this[\"kind\"] == \"x\")", "$m.put(\"seen\", \"yes\");",
				"no kind", "check", "drools/ruleTemplate.drt");
		assertTrue(drl, drl.contains("rule \"check_0\""));
		assertTrue(drl, drl.contains("// no kind"));
		Map fact = new HashMap();
		fact.put("kind", "x");
		DroolsFactory factory = new DroolsFactory();
		// The generated DRL is compiled and fired in a stateful session, proving it runs as well
		// as parses.
		org.drools.core.StatefulSession session = factory.getStatefulSession(new StringReader(drl));
		session.insert(fact);
		session.fireAllRules();
		assertEquals("yes", fact.get("seen"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void drlThatDoesNotParseIsRefused() throws Exception {
		// The extra end keeps the DRL from parsing, and the factory throws
		// IllegalArgumentException.
		new DroolsFactory().getStatefulSession(new StringReader("package t;\nrule \"broken\" when then end end"));
	}
}
