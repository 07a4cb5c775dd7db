/*
 * Checks DictionaryDao and BaseDao queries against rows seeded with SQL. Seeded rows carry a
 * random eight-character suffix and are removed in finally or right after the query; sqlPageBounds
 * instead reads the ten rows already present in em_attribtype.
 */
package elvirio.starshine.common.dao;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.util.UUIDUtil;

public class DaoTest extends WebTestSupport {

	private static final String ID = UUIDUtil.getNextValue().substring(0, 8);

	private static void org(String id, String name, int ord, String parent) {
		// The code column is N plus ord and the short name is the first four characters of name,
		// so names need at least four characters; a null parent is written as SQL null.
		sql("insert into am_org values ('" + id + ID + "','N" + ord + "','" + name + "','" + name.substring(0, 4) + "','normal',"
				+ ord + "," + (parent == null ? "null" : "'" + parent + ID + "'") + ")");
	}

	@Test
	public void organisationsSearchedAndPaged() throws Exception {
		// The tree: o at the root, e and w under o, s under e.
		org("o", "Head office", 1, null);
		org("e", "Branch East", 2, "o");
		org("w", "Branch West", 3, "o");
		org("s", "Branch South", 4, "e");
		try {
			DictionaryDao dao = context.getBean(DictionaryDao.class);
			// Total 2 means only e and w match "Branch" under o; s, one level further down under
			// e, is not counted.
			Page page = dao.findOrgLists("o" + ID, "Branch", 1, 1);
			assertEquals(2, page.getTotalCount());
			Map org = (Map) page.getResult().get(0);
			assertEquals("Branch West", org.get("orgName"));
			assertEquals("Head office", org.get("parentOrgName"));
			assertEquals("o" + ID, org.get("idParentOrg"));
			// Paging arguments of 5 and 10 lie past the two matches and give an empty result.
			assertEquals(0, dao.findOrgLists("o" + ID, "", 5, 10).getResult().size());
			// A term containing a quote must match nothing rather than break the query.
			assertEquals(0, dao.findOrgLists("o" + ID, "O'Hara", 0, 10).getTotalCount());
		} finally {
			sql("delete from am_org where idorg like '%" + ID + "'");
		}
	}

	@Test
	public void storedRuleFilterWithItsClob() throws Exception {
		StringBuffer drl = new StringBuffer();
		// 500 lines of 22 to 25 characters make 12,390 characters of rule text, which must come
		// back whole from the CLOB.
		for (int i = 0; i < 500; i++) {
			drl.append("rule \"r" + i + "\" when then end\n");
		}
		sql("insert into ru_rule_definition values ('" + ID + "','Custom','" + drl + "')");
		List<Map> list = context.getBean(DictionaryDao.class).findFilter(ID);
		sql("delete from ru_rule_definition where idruledefinition='" + ID + "'");
		// Map keys come back in upper case, as the database names the columns.
		assertEquals(drl.toString(), list.get(0).get("RULECONTENT"));
		assertEquals("Custom", list.get(0).get("RULETYPE"));
	}

	@Test
	public void sqlPageBounds() {
		BaseDao baseDao = context.getBean(BaseDao.class);
		String sql = "select attribtypename as name from em_attribtype order by attribtypename";
		// em_attribtype holds ten rows; paging from 8 with size 5 leaves only the last two, String
		// and Text.
		Page page = baseDao.findPageBySql(sql, 8, 5, true, new String[] { "name" });
		assertEquals(10, page.getTotalCount());
		assertEquals("[{name=String}, {name=Text}]", page.getResult().toString());
		// Starting at 10 of ten rows returns an empty result.
		assertEquals(0, baseDao.findPageBySql(sql, 10, 5, false, new String[] { "name" }).getResult().size());
		// When no row matches, findMapBySql returns null, not an empty map.
		assertEquals(null, baseDao.findMapBySql(sql.replace("order", "where 1=0 order"), new String[] { "name" }));
	}
}
