/*
 * Tests the home-page reminder endpoints against the database. Each test seeds rows whose keys end
 * in a random eight-character suffix, calls the controller through json and checks the total and
 * the items of the JSON answer. clean runs after every test and deletes each row whose key column
 * ends in that suffix, so no test sees another's rows. appoint and task splice their arguments
 * straight into SQL, so window and assignee must already be valid SQL expressions.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.util.UUIDUtil;

public class HomeControllerTest extends WebTestSupport {

	/**
	 * One suffix serves every row of the class; USER and DELEGATOR differ only by their first
	 * letter, so the same like pattern in clean removes both.
	 */
	private static final String ID = UUIDUtil.getNextValue().substring(0, 8);
	private static final String USER = "u" + ID;
	private static final String DELEGATOR = "v" + ID;

	@After
	public void clean() {
		String[][] tables = { { "wf_task_appoint", "idtaskappoint" }, { "am_user", "iduser" }, { "am_user_ex", "iduser" }, { "act_ru_task", "id_" },
				{ "act_ru_identitylink", "id_" }, { "am_task_authorize", "taskid" }, { "act_re_procdef", "id_" },
				{ "act_hi_procinst", "id_" }, { "wf_business", "idbusiness" } };
		for (String[] table : tables) {
			// like '%ID' matches any key ending in the suffix, such as 'a1'+ID or 't2'+ID,
			// whatever prefix the test gave it.
			sql("delete from " + table[0] + " where " + table[1] + " like '%" + ID + "'");
		}
	}

	private static void appoint(String id, String subject, String state, String window) {
		// window goes in unquoted, so "sysdate-1,sysdate+1" fills two columns with a start and an
		// end; every appointment runs from DELEGATOR to USER.
		sql("insert into wf_task_appoint values ('" + id + ID + "','" + subject + "','" + DELEGATOR + "','" + USER + "','"
				+ state + "'," + window + ")");
	}

	@Test
	public void appointmentsInsideTheirTimeWindowOnly() throws Exception {
		sql("insert into am_user values ('" + DELEGATOR + "','d1','normal')",
				"insert into am_user_ex values ('" + DELEGATOR + "','Wang','manager')");
		// Only a1 is counted: a2's window closed a day ago and a3 is already Accepted, so total is
		// 1.
		appoint("a1", "Now", "UnAccepted", "sysdate-1,sysdate+1");
		appoint("a2", "Past", "UnAccepted", "sysdate-2,sysdate-1");
		appoint("a3", "Taken", "Accepted", "sysdate-1,sysdate+1");
		JSONObject json = json("/HomeController.do?findAppointRemind&limit=5&userId=" + USER);
		assertEquals("1", json.getString("total"));
		JSONObject item = json.getJSONArray("items").getJSONObject(0);
		assertEquals("Now", item.getString("appointSubject"));
		assertEquals("Wang", item.getString("name"));
		// startTime must carry year, month, day, hours and minutes, with no seconds.
		assertTrue(item.getString("startTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	private static void task(String id, String assignee, int state, String procInst, int age) {
		// age is appended after "sysdate-0.00", so age 3 gives sysdate-0.003 days, about 4.3
		// minutes ago; a larger single-digit age makes an older task.
		sql("insert into act_ru_task values ('" + id + ID + "','Task " + id + "'," + assignee + "," + state + ",'d" + ID
				+ "','" + procInst + ID + "',sysdate-0.00" + age + ")");
	}

	@Test
	public void toDoOwnCandidateAndDelegatedTasksWithBusinessFromTheTopProcess() throws Exception {
		// p3's parent is p2 and p2's is p1; only p1 carries business b, so a task on p3 must take
		// its business name from the top process.
		sql("insert into act_re_procdef values ('d" + ID + "','Leave')",
				"insert into act_hi_procinst values ('p1" + ID + "','b" + ID + "',null)",
				"insert into act_hi_procinst values ('p2" + ID + "',null,'p1" + ID + "')",
				"insert into act_hi_procinst values ('p3" + ID + "',null,'p2" + ID + "')",
				"insert into wf_business values ('b" + ID + "','Trip to Rome','c" + ID + "',null,null)",
				"insert into act_ru_identitylink values ('i" + ID + "','t2" + ID + "','candidate')",
				"insert into am_task_authorize values ('t2" + ID + "','" + USER + "')");
		// An accepted delegation from DELEGATOR to USER makes t3, assigned to DELEGATOR, count as
		// one of USER's tasks.
		appoint("a4", "Delegated", "Accepted", "sysdate-1,sysdate+1");
		// t1 is USER's own, t2 has no assignee but a candidate link and an authorisation for USER,
		// t3 is delegated; t4 belongs to someone else and t5 has state 2, so total is 3.
		task("t1", "'" + USER + "'", 1, "p3", 3);
		task("t2", "null", 1, "p1", 2);
		task("t3", "'" + DELEGATOR + "'", 1, "p1", 1);
		task("t4", "'other'", 1, "p1", 1);
		task("t5", "'" + USER + "'", 2, "p1", 1);
		JSONObject json = json("/HomeController.do?findToDoRemind&limit=2&userId=" + USER);
		assertEquals("3", json.getString("total"));
		JSONArray items = json.getJSONArray("items");
		assertEquals(2, items.size());
		// Newest first: t3 (age 1) then t2 (age 2); t1 (age 3) falls beyond limit 2.
		assertEquals("Task t3", items.getJSONObject(0).getString("taskName"));
		assertEquals("Task t2", items.getJSONObject(1).getString("taskName"));
		assertEquals("Leave", items.getJSONObject(0).getString("processDefinitionName"));
		json = json("/HomeController.do?findToDoRemind&limit=5&userId=" + USER);
		// With limit 5, t1 is third, and its business name comes from p1 two levels above p3.
		assertEquals("Trip to Rome", json.getJSONArray("items").getJSONObject(2).getString("name"));
	}
}
