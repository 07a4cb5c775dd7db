/*
 * Exercises the dictionary endpoints against the database. Before each test it creates a private
 * business table, registers it as a dictionary entity with seven attributes and fills a small
 * tree; after each test it removes everything again. Tests read entities, trees, pages, columns
 * and parent choices, save, update and delete rows with attachments, and query through the data
 * source app.C<ID>.DEPT. Results are compared as space-joined strings built by values.
 */
package elvirio.starshine.common.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import elvirio.starshine.common.WebTestSupport;
import elvirio.starshine.common.json.ListJson;
import elvirio.starshine.common.service.DictionaryService;
import elvirio.starshine.common.util.UUIDUtil;

public class DictionaryControllerTest extends WebTestSupport {

	/**
	 * The first eight characters of a fresh UUID keep this run's table, entity and attribute ids
	 * apart from other data; cleanup deletes by this suffix.
	 */
	private static final String ID = UUIDUtil.getNextValue().substring(0, 8);
	/** 字典实体、实体名、表、上级字段 */
	private static final String ENT = "E" + ID, NAME = "D" + ID, TABLE = "BN_D" + ID, PARENT = "idParentD" + ID;
	private static final String URL = "/DictionaryController.do?";

	@Before
	public void createDictionary() {
		// Creates the table, registers it as entity ENT with display name Departments, and adds
		// entity B<ID>, named C<ID>, whose DEPT attribute of type Entity points at ENT. Rows form
		// the tree r1 → c1 → g1 plus a second root r2.
		sql("create table " + TABLE + " (ID" + NAME + " varchar2(32) primary key, " + PARENT + " varchar2(32), NAME varchar2(100),"
				+ " AMOUNT number, FOUNDED date, PHOTO blob, DOCS varchar2(32), CODE varchar2(50), ORD number)",
				"insert into em_entity values ('" + ENT + "','" + NAME + "','" + TABLE + "','Departments','NAME','2','Y','Y')",
				"insert into em_entity values ('B" + ID + "','C" + ID + "','BN_C" + ID + "','Case',null,'1','Y','Y')",
				"insert into em_attrib values ('a8" + ID + "','B" + ID + "','DEPT','DEPT','Dept',1,'Entity','" + ENT + "','N')",
				row("r1", null, "Alpha", 1), row("c1", "r1", "Beta", 1), row("g1", "c1", "Delta", 1), row("r2", null, "Gamma", 2));
		// Attribute ids run from a0 to a6 plus ID with display order i + 1, so NAME is 1 and the
		// parent key is 7; only NAME gets 'Y' in the last column.
		String[][] attribs = { { "NAME", "Name", "String" }, { "AMOUNT", "Amount", "Number" }, { "FOUNDED", "Founded", "DateTime" },
				{ "PHOTO", "Photo", "File" }, { "DOCS", "Docs", "Files" }, { "CODE", "Code", "String" }, { PARENT, "上级主键ID", "String" } };
		for (int i = 0; i < attribs.length; i++) {
			sql("insert into em_attrib values ('a" + i + ID + "','" + ENT + "','" + attribs[i][0] + "','" + attribs[i][0] + "','"
					+ attribs[i][1] + "'," + (i + 1) + ",'" + attribs[i][2] + "',null,'" + (i == 0 ? "Y" : "N") + "')");
		}
	}

	private static String row(String id, String parent, String name, int ord) {
		// AMOUNT is ord * 10, FOUNDED is 2020-01-0<ord>, so ord must be a single digit, and CODE
		// is the lower-cased name. Example: row("r2", null, "Gamma", 2) stores 20, 2020-01-02 and
		// gamma.
		return "insert into " + TABLE + " values ('" + id + "'," + (parent == null ? "null" : "'" + parent + "'") + ",'" + name
				+ "'," + ord * 10 + ",date '2020-01-0" + ord + "',null,null,'" + name.toLowerCase() + "'," + ord + ")";
	}

	@After
	public void dropDictionary() {
		// Attachments go first because the subquery reads DOCS from the table dropped next; the
		// like '%ID' patterns catch every entity and attribute added, including entity X.
		sql("delete from fl_file_dic where fileorder in (select DOCS from " + TABLE + ")", "drop table " + TABLE,
				"delete from em_entity where ident like '%" + ID + "'", "delete from em_attrib where idattrib like '%" + ID + "'");
	}

	private static JSONArray items(String query) throws Exception {
		return json(URL + query).getJSONArray("items");
	}

	private static String values(JSONArray items, String key) {
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			values.append(items.getJSONObject(i).getString(key)).append(' ');
		}
		return values.toString().trim();
	}

	@Test
	public void dictionaryEntities() throws Exception {
		JSONArray items = items("findDictionaryEnt");
		assertTrue(items.contains(JSONObject.fromObject("{id:'" + ENT + "',text:'Departments'}")));
	}

	@Test
	public void treeRootThenChildren() throws Exception {
		// With idOrg equal to the entity id the roots come back, and only r1 has a child; without
		// idOrg the single node is the entity itself.
		JSONArray roots = items("findDictionaryTree&id=" + ENT + "&idOrg=" + ENT);
		assertEquals("r1 r2", values(roots, "idOrg"));
		assertEquals("true false", values(roots, "isParent"));
		assertEquals("Beta", values(items("findDictionaryTree&id=" + ENT + "&idOrg=r1"), "orgName"));
		assertEquals("Departments", values(items("findDictionaryTree&id=" + ENT), "orgName"));
	}

	@Test
	public void entityRowsSearchedSortedPagedAndChildren() throws Exception {
		// With value empty only roots are listed: the search a matches Alpha and Gamma, for a
		// total of 2. Sorted by data_1 descending they give Gamma, Alpha, so pageStart 1 with
		// limit 1 returns r1.
		JSONObject page = json(URL + "findDictionaryEntList&id=" + ENT + "&value=&values=a&pageStart=1&limit=1&iSortCol=data_1&sSortDir=desc");
		assertEquals("2", page.getString("total"));
		JSONObject row = page.getJSONArray("items").getJSONObject(0);
		assertEquals("r1", row.getString("bn_id"));
		assertEquals("Alpha", row.getString("data_1"));
		// data_4 is Photo, display order 4, and its null value comes back as an empty string.
		assertEquals("", row.getString("data_4"));
		assertEquals("c1", values(items("findDictionaryEntList&id=r1&value=" + ENT + "&values=&pageStart=0&limit=10"), "bn_id"));
		sql("update " + TABLE + " set NAME='O''Neil' where ID" + NAME + "='r2'");
		assertEquals("r2", values(items("findDictionaryEntList&id=" + ENT + "&value=&values=O'Ne&pageStart=0&limit=10"), "bn_id"));
		sql("insert into em_entity values ('X" + ID + "','X" + ID + "','" + TABLE + "','Empty','NAME','2','Y','Y')");
		// Entity X reuses the table but has no attribute rows, and a total of 0 is expected.
		assertEquals("0", json(URL + "findDictionaryEntList&id=X" + ID + "&value=&values=&pageStart=0&limit=10").getString("total"));
	}

	@Test
	public void rowsSearchedWhenAFileAttributeComesLast() throws Exception {
		// PHOTO moves to display order 9, after every other attribute, and row c1 gets BLOB bytes,
		// so the file column is both last and filled.
		sql("update em_attrib set attribdisplayorder=9 where idattrib='a3" + ID + "'",
				"update " + TABLE + " set PHOTO=X'504E47' where ID" + NAME + "='c1'");
		assertEquals("r1 r2", values(items("findDictionaryEntList&id=" + ENT + "&value=&values=&pageStart=0&limit=10"), "bn_id"));
		JSONObject row = items("findDictionaryEntList&id=r1&value=" + ENT + "&values=Be&pageStart=0&limit=10").getJSONObject(0);
		assertEquals("Beta", row.getString("data_1"));
		// data_6 is read as a path to a file holding the BLOB bytes.
		assertEquals("PNG", new String(Files.readAllBytes(new File(row.getString("data_6")).toPath()), "UTF-8"));
	}

	@Test
	public void columnsForANewRow() throws Exception {
		// value=first asks for the columns of a new row; the parent key is left out, so six names
		// come back.
		JSONArray items = items("findDictionaryEntLists&id=" + ENT + "&value=first");
		assertEquals("Name Amount Founded Photo Docs Code", values(items, "attribDisplayName"));
		assertEquals("File", items.getJSONObject(3).getString("attribtypename"));
	}

	@Test
	public void attributesWithTheParentKeyLast() throws Exception {
		JSONArray items = items("findEntAttrib&id=" + ENT);
		assertEquals("NAME AMOUNT FOUNDED PHOTO DOCS CODE " + PARENT, values(items, "attribName"));
		assertEquals("DateTime", items.getJSONObject(2).getString("attribType"));
	}

	@Test
	public void attributeNamesAndTypes() throws Exception {
		JSONArray items = items("findEntAttribDetail&id=" + ENT);
		assertEquals(7, items.size());
		assertTrue(items.contains(JSONObject.fromObject("{attribDisplayName:'Docs',idAttribType:'Files'}")));
	}

	@Test
	public void parentChoicesLeaveTheRowOut() throws Exception {
		// Parents offered for r2 are every other row; g1's pId is c1.
		assertEquals("r1 c1 g1", values(items("findParentDic&idDictionary=" + ENT + "&bn_id=r2"), "id"));
		assertEquals("c1", values(items("findParentDic&idDictionary=" + ENT + "&bn_id=r2"), "pId").split(" ")[2]);
	}

	private static File file(String name, String content) throws Exception {
		// A random folder per file keeps repeated names such as a.txt from colliding.
		File file = new File("target/temp/" + UUIDUtil.getNextValue(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void saveRowWithEveryTypeThenReadItsAttachments() throws Exception {
		File photo = file("p.png", "PNG-bytes");
		File doc = file("a.txt", "attached");
		// One entry per column gives field, value and type; DOCS carries attachment maps with the
		// keys BaseDao.saveDicFile reads, and CODE contains a quote.
		String json = "[{field:'NAME',value:'Epsilon',type:'String'},{field:'AMOUNT',value:'12.5',type:'Number'},"
				+ "{field:'FOUNDED',value:'2021-03-04 05:06:07',type:'DateTime'},{field:'PHOTO',value:'" + photo.getPath() + "',type:'File'},"
				+ "{field:'" + PARENT + "',value:'r2',type:'String'},{field:'DOCS',type:'Files',value:[{fileName:'a.txt',fileSize:'8',"
				+ "fileState:'normal',uiId:'docs',uiLabel:'Docs',fileContent:'" + doc.getPath() + "'}]},{field:'CODE',value:\"it's\",type:'String'}]";
		assertEquals(true, json(URL + "saveDicData&idDictionary=" + ENT, "jsonStr", json).get("success"));
		Map row = jdbc.queryForMap("select * from " + TABLE + " where NAME='Epsilon'");
		assertEquals("r2", row.get(PARENT));
		assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) row.get("AMOUNT")));
		assertEquals("2021-03-04 05:06:07.0", row.get("FOUNDED").toString());
		assertArrayEquals("PNG-bytes".getBytes(), (byte[]) row.get("PHOTO"));
		assertEquals("it's", row.get("CODE"));
		// DOCS holds the attachment group id, passed as fileOrder; fileContent comes back as a
		// path to a file with the stored bytes.
		JSONObject attachment = items("findDicFile&fileOrder=" + row.get("DOCS")).getJSONObject(0);
		assertEquals("a.txt", attachment.getString("fileName"));
		assertEquals("docs", attachment.getString("uiId"));
		assertEquals("attached", new String(Files.readAllBytes(new File(attachment.getString("fileContent")).toPath()), "UTF-8"));
		// pom.xml is not a file created under target/temp; the save must fail and leave no Zeta
		// row.
		String outside = "[{field:'NAME',value:'Zeta',type:'String'},{field:'PHOTO',value:'pom.xml',type:'File'}]";
		assertThrows(Exception.class, () -> json(URL + "saveDicData&idDictionary=" + ENT, "jsonStr", outside));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from " + TABLE + " where NAME='Zeta'", Integer.class));
	}

	@Test
	public void updateRow() throws Exception {
		String json = "[{field:'NAME',value:\"O'Mega\",type:'String'},{field:'AMOUNT',value:'7',type:'Number'},"
				+ "{field:'FOUNDED',value:'2022-01-02 03:04:05',type:'DateTime'}]";
		assertEquals(true, json(URL + "updateDicData&idDictionary=" + ENT + "&bn_id=r2", "jsonStr", json).get("success"));
		Map row = jdbc.queryForMap("select * from " + TABLE + " where ID" + NAME + "='r2'");
		assertEquals("O'Mega", row.get("NAME"));
		assertEquals("7", row.get("AMOUNT").toString());
		assertEquals("2022-01-02 03:04:05.0", row.get("FOUNDED").toString());
	}

	@Test
	public void deleteRowWithDescendantsAndTheirAttachments() throws Exception {
		// Grandchild g1 gets an attachment group with one file, so deleting r1 must also remove
		// the attachments of descendants.
		sql("update " + TABLE + " set DOCS='f" + ID + "' where ID" + NAME + "='g1'",
				"insert into fl_file_dic values ('f" + ID + "','f" + ID + "','x.txt','1','normal','u','U',null)");
		assertEquals(true, json(URL + "deleteDicData&idDictionary=" + ENT + "&bn_id=r1").get("success"));
		assertEquals("r2", jdbc.queryForObject("select listagg(ID" + NAME + ",',') from " + TABLE, String.class));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from fl_file_dic where fileorder='f" + ID + "'", Integer.class));
	}

	@Test
	public void dictionaryDataOfADataSource() throws Exception {
		String source = URL + "findDictionaryList&data_source=app.C" + ID + ".DEPT";
		JSONArray top = items("findDictionaryList&data_source=app.C" + ID + ".DEPT");
		assertEquals("Alpha Gamma", values(top, "text"));
		assertEquals("true false", values(top, "isParent"));
		// CODE is compared with &delta&, and only g1 has the code delta.
		assertEquals("g1", values(json(source, "filter", "where b.CODE=&delta&").getJSONArray("items"), "id"));
		String visual = "{filterType:'Visualization',filterContent:\"where b.NAME<>'Alpha'\"}";
		// The Visualization filter applies across all levels, so Beta, Delta and Gamma remain once
		// Alpha is excluded.
		assertEquals("Beta Delta Gamma", values(json(source, "filterData", visual).getJSONArray("items"), "text"));
		assertEquals("Gamma", values(json(source + "&searchText=amm").getJSONArray("items"), "text"));
		assertEquals("c1", values(json(source + "&id=r1").getJSONArray("items"), "id"));
	}

	@Test
	public void cascadeAttributesOfADataSource() throws Exception {
		// The service is called directly: the last item is a Parent entry carrying the data
		// source, and the total is the string 7.
		ListJson list = context.getBean(DictionaryService.class).findDicArrtList("app.C" + ID + ".DEPT");
		Map parent = (Map) list.getItems().get(list.getItems().size() - 1);
		assertEquals("Parent", parent.get("entityType"));
		assertEquals("app.C" + ID + ".DEPT", parent.get("dataSource"));
		assertEquals("String", ((Map) list.getItems().get(0)).get("entityType"));
		assertEquals("7", list.getTotal());
	}
}
