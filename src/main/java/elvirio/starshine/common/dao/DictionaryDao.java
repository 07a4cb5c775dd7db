/*
 * Runs dictionary queries and writes for entities described by metadata rows in em_entity and
 * em_attrib. Each entity's table name (entSrc), key prefix (entName) and display column are
 * spliced into SQL over that table. Its key column is "id"+entName and its parent column is
 * "idparent"+entName. Tree and list reads go through BaseDao and sort by ord. Paged lists turn
 * binary File columns into temp-file paths. Inserts and updates build one placeholder list in the
 * same order as the ? marks, mixing strings and file streams, and store multi-attachment Files
 * columns through baseDao.saveDicFile under a generated group key.
 */
package elvirio.starshine.common.dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Repository;

import elvirio.starshine.common.util.ConfigUtil;
import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.PageUtil;
import elvirio.starshine.common.util.StringUtil;
import elvirio.starshine.common.util.UUIDUtil;

/**
 * 数据字典Dao
 */
@Repository 
public class DictionaryDao {
	/**
	 * The injected BaseDao is the single field and carries all database access, so the class keeps
	 * no state between calls.
	 */
	@Resource
	private BaseDao baseDao;
	/**
	 * 查询实体
	 * @return 返回实体集合
	 * @throws Exception
	 */
	public List findDictionaryEnt() throws Exception{
		// Returns one id/text row per entity that passes both flag filters, with the display name
		// as text.
		StringBuffer sql =new StringBuffer();
		//查询实体对用的名称
		sql.append("SELECT e.ident AS id,e.entdisplayname AS text FROM em_entity e ");
		// The alias is written as both e and E; unquoted SQL identifiers are case-insensitive, so
		// both name the same em_entity alias.
		sql.append("WHERE e.enttype='2' AND E.ISEXISTPHYSICS='Y'");
		return baseDao.findListBySql(sql.toString(), new String[]{"id","text"});
	}
	
	/**
	 * 查询机构树数据
	 * @param idOrg 机构ID
	 * @param attribName 显示名称，机构名称
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @return 树节点的集合
	 * @throws Exception
	 */
	public List findDictionaryTree(String idOrg,String attribName,String entSrc,String entName) throws Exception{
		// Lists the direct children of idOrg in any entity table. For entName "Org" the key is
		// t.idOrg and the parent is t.idparentOrg. childs counts each row's own children, so 0
		// marks a leaf.
		StringBuffer sql =new StringBuffer();
		//查询实体数据包含孩子数
		sql.append("SELECT t.id"+entName+" AS idOrg,t."+attribName+" AS orgName,( SELECT COUNT(*) FROM "+entSrc+" b where b.idparent"+entName+"=t.id"+entName+"  ) AS childs ");
		sql.append("  from "+entSrc+" t WHERE t.idparent"+entName+" =? order by t.ord ");
		return baseDao.findListBySql(sql.toString(), new String[]{"idOrg","orgName","childs"}, idOrg);
	}
	
	/**
	 * 查询实体根节点
	 * @param id 机构ID
	 * @param attribName 显示名称，机构名称
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @return 返回根节点集合
	 * @throws Exception
	 */
	public List findTreeRoot(String id,String attribName,String entSrc,String entName) throws Exception{
		// Same columns as findDictionaryTree, but it selects top-level rows, whose parent column
		// is NULL, and binds no parameter.
		StringBuffer sql =new StringBuffer();
		//查询实体行数据的根节点数据
		sql.append("SELECT t.id"+entName+" AS idOrg,t."+attribName+" AS orgName,(SELECT COUNT(*) FROM "+entSrc+" b WHERE b.idparent"+entName+"=t.id"+entName+" )  AS childs ");
		sql.append(" from "+entSrc+" t WHERE t.idparent"+entName+" IS NULL order by t.ord ");
		return baseDao.findListBySql(sql.toString(), new String[]{"idOrg","orgName","childs"});

	}
	
	/**
	 * 根据实体ID查询实体信息
	 * @param idEnt 实体ID
	 * @return 返回实体信息
	 * @throws Exception
	 */
	public Map findEntInfo(String idEnt) throws Exception{
		// Reads the same four entity columns as findDicEnt. Oracle-style case-insensitive names
		// make idEnt and ident the same column.
		StringBuffer sql =new StringBuffer();
		sql.append("select e.entSrc as entSrc,e.entName as entName,e.entdisplayname as entDisplayName,e.entDisplayAttrib as entDisplayAttrib  from em_entity e where e.idEnt=?");
		return baseDao.findMapBySql(sql.toString(), new String[]{"entSrc","entName","entDisplayName","entDisplayAttrib"}, idEnt);
	}

	/**
	 * 查询实体列表下的数据
	 * @param list
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param values 查询值
	 * @param start 开始行
	 * @param limit 每页数据显示条数
	 * @param columnname 排序字段名称
	 * @param Sort 排序顺序
	 * @return 返回分页数据
	 * @throws Exception
	 */
	public Page findDictionaryEntList(List list,String entSrc,String entName,String values,int start,int limit,String columnname,String Sort) throws Exception{
		// Paged search over top-level rows. list holds attribute maps with attribName and
		// attribtypename. Each attribute i, counting from 1, is selected as data_i, and every
		// non-File attribute adds one "like ?" test, ORed inside a single AND group. Example:
		// attributes name (Text) and photo (File) give "AND ( b.name like ? ) " with params
		// ["%v%"], and photo is selected as data_2 and later read as a binary column.
		String[] fields = null;
		//查询SQL
		StringBuffer hql=new StringBuffer();
		StringBuffer sql=new StringBuffer();
		int[] pageContent=PageUtil.init(start, limit);
		List fileList = new ArrayList();
		List params = new ArrayList(); //搜索值按?的顺序存放
		String name ="data_";
		int m = 0;
		// Sized for one data_ alias per attribute plus the two trailing names bn_id and the parent
		// column.
		fields = new String[list.size()+2];
		hql.append(" select b.id"+entName+" as bn_id,");
		
		
		// The group opened here is closed by the last searchable attribute or by the repair after
		// the loop.
		sql.append(" AND ( ");
	for(int i=1;i<=list.size();i++){
		Map map = (Map)list.get(i-1);
		String attribName = map.get("attribName").toString();
		String attribtype =map.get("attribtypename").toString();
		hql.append("b."+attribName+"  as "+name+i+" ,");
		
		//判断字段类型
		if(attribtype.equals("File")){
			//把二进制字段存放在集合内，待查询之后在数据内取出来单独封装
			fileList.add(name+i);
		}
		//非二进制字段添加搜索条件
		if(!attribtype.equals("File")){
			// One pattern per ? in column order. This method adds the filter even when values is
			// empty. The pattern is then "%%", which matches any non-null value but not a row
			// whose searchable columns are all null.
			params.add("%"+values+"%");
		// True only for the last attribute, which closes the group itself.
		if (i>=list.size()){
			sql.append(" b."+attribName+" like ? ) ");
		}else{
			sql.append(" b."+attribName+" like ? or ");
		}
		}
		fields[m]= name+i;
		m=m+1;
		
	}
	//最后一个字段为二进制字段时，去掉多余的or并闭合括号；没有可搜索的字段时不限制
	if(sql.toString().endsWith(" or ")){
		// Removes the four characters of " or " left behind when the last attribute was a File
		// column.
		sql.replace(sql.length()-4, sql.length(), " ) ");
	}else if(sql.toString().endsWith("( ")){
		// Reached when the list is empty or every attribute is a File column; params stays empty,
		// so the ? count still matches.
		sql.append(" 1=1 ) ");
	}
	
	// The WHERE clause comes before the AND group appended next, restricting the result to rows
	// with no parent.
	hql.append(" b.idparent"+entName+"  FROM "+entSrc+" b WHERE b.idparent"+entName+" IS NULL ");
	hql.append(sql);
		//根据某字段进行排序，顺序只能是asc或desc
		if(StringUtil.isNotEmpty(columnname)){
			// column() throws IllegalArgumentException for a name that is not all word characters.
			// Any Sort other than "desc", in any case and including null, gives asc.
			hql.append(" order by "+column(columnname)+" "+("desc".equalsIgnoreCase(Sort)?"desc":"asc"));
		}else{
			hql.append("  order by b.ord");
		}
	
		/*存放数据*/
		fields[m]="bn_id";
		fields[m+1]="idParent"+entName;
		
		//走业务逻辑提供的方法查询数据
		List field = new ArrayList();
		for(int n=0;n<fields.length;n++){
			if(StringUtil.isNotEmpty(fields[n])){
				field.add(fields[n]);
			}
		}
		// blobFields holds the data_ aliases of File columns, so their values can be read as
		// streams below.
		String[] blobFields = new String[fileList.size()];
		fileList.toArray(blobFields);
		Map dataMap =this.baseDao.findPageBySql(hql.toString(),new String[0],blobFields,pageContent[0], pageContent[1], params.toArray());
		
		// dataMap carries the page rows under "data" and the total row count under "count".
		List<Map> dataList = (List)dataMap.get("data");
		List dicDataLIst = new ArrayList();
		for(Map map:dataList){
			//组织二进制文件
			Map newData = new HashMap(); //存放新的数据集
			//组织数据转换为小写
			List keyList = StringUtil.getMapKey(map);
			// Copies each row with lowercase keys. A File column's stream copied here is then
			// replaced, under the same lowercase data_i key, by the path written below.
			for(int i=0;i<keyList.size();i++){
				String key =keyList.get(i).toString();
				Object value = map.get(key);
				newData.put(key.toLowerCase(), value);
			}
			//二进制字段写入临时文件，保存文件路径
			for(int j=0;j<fileList.size();j++){
				String fileKey = fileList.get(j).toString();
				// The raw row is read with the alias in uppercase, while the rewritten map uses
				// lowercase keys.
				Object obj = map.get(fileKey.toUpperCase());
				// No separator is added, so the tempDirectory property must end with one for the
				// file to land inside that directory. The random name keeps files from different
				// rows and columns apart.
				String path = ConfigUtil.getPropertyValue("tempDirectory")+UUIDUtil.getNextValue();
				InputStream is =(InputStream)obj;
				File file = new File(path);
				FileUtil.writeFile(is, file);
				// A zero-length file, such as from an empty or missing binary value, is reported
				// as "" rather than a path.
				if(file.length()>0){
					newData.put(fileKey, path);
				}else{
					newData.put(fileKey, "");
				}
			
			}
			dicDataLIst.add(newData);
		}
		Page page = new Page();
		page.setResult(dicDataLIst);
		// The count passes through toString, so any numeric type the DAO returns converts to Long.
		page.setTotalCount(Long.valueOf(dataMap.get("count").toString()));
		return page;
	}
	
	/**
	 *动态实体列表查询 
	 * @param id 行数据的ID
	 * @param list
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param values 查询值
	 * @param start 开始行
	 * @param limit 每页数据显示条数
	 * @param columnname 排序字段名称
	 * @param Sort 排序顺序
	 * @return 返回分页数据
	 * @throws Exception
	 */
	public Page findDicEntList(String id,List list,String entSrc,String entName,String values,int start,int limit,String columnname,String Sort) throws Exception{
		// Paged list of the children of parent id, with the same aliasing and File handling as
		// findDictionaryEntList. Here the search group is attached only when values is non-empty,
		// and id is bound as the first parameter.
		String[] fields = null;
		//查询SQL
		StringBuffer hql=new StringBuffer();
		StringBuffer sql=new StringBuffer();
		List fileList = new ArrayList();
		List params = new ArrayList(); //上级ID与搜索值按?的顺序存放
		String name ="data_"; //查询出来的二进制字段名称
		int[] pageContent=PageUtil.init(start, limit);
		//根据实体字段个数初始化数组
		fields = new String[list.size()+2];
		hql.append(" select b.id"+entName+" as bn_id,");
		// No leading AND here; " and " is prepended at the point where the group is attached.
		sql.append(" ( ");
		for(int i=1;i<=list.size();i++){
			Map map = (Map)list.get(i-1);
			String attribName = map.get("attribName").toString();
			String attribtype =map.get("attribtypename").toString();
			hql.append("b."+attribName+"  as "+name+i+" ,");
			
			//判断字段类型
			if(attribtype.equals("File")){
				//把二进制字段存放在集合内，待查询之后在数据内取出来单独封装
				fileList.add(name+i);
			}
			//非二进制字段添加搜索条件
			if(!attribtype.equals("File")){
				params.add("%"+values+"%");
			if (i>=list.size()){
				sql.append(" b."+attribName+" like ? ) ");
			}else{
				sql.append(" b."+attribName+" like ? or ");
			}
			}
			// Slot i-1 matches alias data_i; the last two slots are filled after the WHERE clause
			// is built.
			fields[i-1]= name+i; //将查询到的字段存放在数组内，过滤空字段
		}
		//最后一个字段为二进制字段时，去掉多余的or并闭合括号；没有可搜索的字段时不限制
		if(sql.toString().endsWith(" or ")){
			sql.replace(sql.length()-4, sql.length(), " ) ");
		}else if(sql.toString().endsWith("( ")){
			sql.append(" 1=1 ) ");
		}
		List newFields = new ArrayList();
		//对查询到的字段数组进行组装，去掉其中为空或者null的字段名称
		for(int a=0;a<fields.length;a++){
			// fields is read here before bn_id and the parent name are stored, so newFields holds
			// only the data_ aliases.
			if(fields[a]!=null&&!"null".equals(fields[a])){
				newFields.add(fields[a]);
			}
		}
		String[] fieldArray = new String[newFields.size()];
		newFields.toArray(fieldArray);
				
		hql.append(" b.idParent"+entName+"  FROM "+entSrc+" b");
		hql.append(" where  b.idparent"+entName+"=?  ");
		//搜索内容不为空时添加搜索条件
		if(StringUtil.isNotEmpty(values)){
			// Example with values "ab" and searchable columns name and code: "where b.idparentX=?
			// and ( b.name like ? or b.code like ? ) " with params [id, "%ab%", "%ab%"].
			hql.append(" and "+sql);
		}else{
			// Without the group there are no search placeholders, so the patterns collected in the
			// loop must be dropped.
			params.clear(); //不搜索时不带搜索值
		}
		// Inserted at index 0 because the parent ? comes before every search ? in the SQL.
		params.add(0, id); //上级ID是第一个参数
			//根据某字段进行排序，顺序只能是asc或desc
			if(StringUtil.isNotEmpty(columnname)){
				hql.append(" order by "+column(columnname)+" "+("desc".equalsIgnoreCase(Sort)?"desc":"asc"));
			}else{
				hql.append("  order by b.ord");
			}
		
			/*存放数据*/
			fields[list.size()]="bn_id";
			fields[list.size()+1]="idParent"+entName;
	
		//走业务逻辑提供的方法查询数据
		String[] blobFields = new String[fileList.size()];
		fileList.toArray(blobFields);
		Map dataMap =this.baseDao.findPageBySql(hql.toString(),new String[]{},blobFields,pageContent[0], pageContent[1], params.toArray());
		
		List<Map> dataList = (List)dataMap.get("data");
		List dicDataLIst = new ArrayList();
		for(Map map:dataList){
			//组织二进制文件
			Map newData = new HashMap(); //存放新的数据集
			//组织数据转换为小写
			List keyList = StringUtil.getMapKey(map);
			for(int i=0;i<keyList.size();i++){
				String key =keyList.get(i).toString();
				Object value = map.get(key);
				newData.put(key.toLowerCase(), value);
			}
			//二进制字段写入临时文件，保存文件路径
			for(int j=0;j<fileList.size();j++){
				String fileKey = fileList.get(j).toString();
				Object obj = map.get(fileKey.toUpperCase());
				String path = ConfigUtil.getPropertyValue("tempDirectory")+UUIDUtil.getNextValue();
				InputStream is =(InputStream)obj;
				java.io.File file = new java.io.File(path);
				FileUtil.writeFile(is, file);
				if(file.length()>0){
					newData.put(fileKey, path);
				}else{
					newData.put(fileKey, "");
				}
			}
			dicDataLIst.add(newData);
		}
		Page page = new Page();
		page.setResult(dicDataLIst);
		page.setTotalCount(Long.valueOf(dataMap.get("count").toString()));
		return page;
	}

	/**
	 * 查询实体
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public Map findDicEnt(String id) throws Exception {
		// Returns one entity's table name, key prefix, display column and display name, looked up
		// by entity id.
		StringBuffer hql =new StringBuffer();
		//查询实体对用的名称
		hql.append("select e.entname as entName,e.entsrc as entSrc,e.entdisplayattrib as entDisplayAttrib,e.entDisplayName as entDisplayName ");
		hql.append("FROM em_entity e WHERE e.ident=?");
		return   this.baseDao.findMapBySql(hql.toString(), new String[]{"entName","entSrc","entDisplayAttrib","entDisplayName"}, id);
	}

	/**
	 * 加载实体列表
	 * @param id 实体ID
	 * @param value 区分是新增数据时调用的还是编辑数据时调用
	 * @return 返回列表信息
	 * @throws Exception
	 */
	public List findDictionaryEntLists(String id,String value) throws Exception{
		// value "first" returns display name and type name only; any other non-null value also
		// returns attribName, which the paged list methods read. value must not be null. Both
		// branches skip the parent-key attribute, matched by its display-name literal, and keep
		// attribdisplayorder order.
		StringBuffer hql =new StringBuffer();
		if(value.equals("first")){
			hql.append("select t.attribdisplayname as attribdisplayname,(select m.attribtypename ");
			hql.append(" from em_attribtype m where m.idattribtype =t.idattribtype) as attribtypename ");
			hql.append("from em_attrib t WHERE t.ident=? ");
			hql.append(" AND t.attribdisplayname<>'上级主键ID' order by t.attribdisplayorder ");
			//查询实体对用的名称
			return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribDisplayName","attribtypename"}, id);
			 
		}else{
			hql.append("select t.attribdisplayname as attribDisplayName,t.attribname as attribName ,");
			hql.append("(select m.attribtypename ");
			hql.append(" from em_attribtype m where m.idattribtype =t.idattribtype) as attribtypename ");
			hql.append("from em_attrib t WHERE t.ident=? ");
			hql.append("AND t.attribdisplayname<>'上级主键ID' order by t.attribdisplayorder ");
			//查询实体对用的名称
			return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribDisplayName","attribName","attribtypename"}, id);
		}

	}

	/**
	 * 加载实体列表
	 * @param id 实体ID
	 * @param value 区分是新增数据时调用的还是编辑数据时调用
	 * @return 返回列表信息
	 * @throws Exception
	 */
	public List findDicEntLists(String id,String value) throws Exception {
		// value does not affect this query, which is the same as the "first" branch of
		// findDictionaryEntList.
		StringBuffer hql =new StringBuffer();
		hql.append("select t.attribdisplayname as attribdisplayname,(select m.attribtypename ");
		hql.append(" from em_attribtype m where m.idattribtype =t.idattribtype) as attribtypename ");
		hql.append("from em_attrib t WHERE t.ident=? ");
		hql.append(" AND t.attribdisplayname<>'上级主键ID' order by t.attribdisplayorder ");
		//查询实体对用的名称
		return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribDisplayName","attribtypename"}, id);
	}

	/**
	 * 加载实体属性
	 * @param id 实体Id
	 * @return 返回实体数据
	 * @throws Exception
	 */
	public List findEntAttrib(String id) throws Exception {
		// Excludes attributes whose name starts with idParent, in any case, because lower() is
		// applied to both sides.
		StringBuffer hql =new StringBuffer();
		hql.append("select t.attribdisplayname as attribDisplayName,(SELECT e.attribtypename from  em_attribtype e WHERE e.idattribtype=t.idattribtype) as attribType, ");
		hql.append(" t.attribname as attribName from em_attrib t WHERE t.ident=? ");
		hql.append(" AND lower(t.attribname) NOT LIKE lower('idParent%')  ORDER BY T.attribdisplayorder ");
		return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribName","attribDisplayName","attribType"}, id);
	}

	/**
	 * 加载实体属性
	 * @param id 实体Id
	 * @return 返回实体数据
	 * @throws Exception
	 */
	public Map findEntAttribs(String id) throws Exception {
		// The complement of findEntAttrib: the idParent-prefixed attribute, returned as a single
		// map.
		StringBuffer hql =new StringBuffer();
		hql.append("select t.attribdisplayname as attribDisplayName,(SELECT e.attribtypename from  em_attribtype e WHERE e.idattribtype=t.idattribtype) as attribType, ");
		hql.append(" t.attribname as attribName from em_attrib t WHERE t.ident=? ");
		hql.append(" AND lower(t.attribname)  LIKE lower('idParent%')  ") ;
		return   this.baseDao.findMapBySql(hql.toString(),new String[]{"attribName","attribDisplayName","attribType"}, id);
	}
	
	/**
	 * 根据实体ID查询实体信息
	 * @param id 实体Id
	 * @return 返回实体信息
	 * @throws Exception
	 */
	public List findEntAttribDetail(String id) throws Exception {
		// Lists every attribute with its raw type id, with no parent-key filter and no ordering.
		StringBuffer hql =new StringBuffer();
		hql.append("select t.attribdisplayname as attribDisplayName,t.idattribtype as idAttribType from em_attrib t WHERE t.ident=?");
		return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribDisplayName","idAttribType"}, id);
	}


	/**
	 * 查询指定实体下的数据(查询父节点数据)
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param attribName 显示名称
	 * @param id 父节点ID
	 * @return 返回指定实体下得数据
	 * @throws Exception
	 */
	public List findParentDic(String entSrc, String entName, String attribName, String id) throws Exception {
		// id must not be null. An empty id returns every row. Otherwise only the row whose key
		// equals id is excluded, and it is bound as the single parameter.
		StringBuffer hql =new StringBuffer();
		if(id.equals("")){
			hql.append("select b.id"+entName+" as id,b."+attribName+" as text,b.idparent"+entName+" as pId from "+entSrc+" b order by b.ord");
		}else{
			hql.append("select b.id"+entName+" as id,b."+attribName+" as text,b.idparent"+entName+" as pId  from "+entSrc+" b where b.id"+entName+"<>? order by b.ord");
		}

		return  this.baseDao.findListBySql(hql.toString(),new String[]{"id","text","pId"}, id.equals("")?new Object[0]:new Object[]{id});		
	}
	
	/**
	 * 查询实体树下的数据
	 * @param id 实体基础数据ID
	 * @param attribName 显示名称
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @return 返回该实体下得所有数据
	 * @throws Exception
	 */
	public List findDicDatas(String id, String attribName, String entSrc, String entName) throws Exception {
		// Oracle hierarchical query: START WITH picks row id, and CONNECT BY PRIOR follows
		// parent-to-child links. The result is the keys of that row and all rows below it.
		StringBuffer hql =new StringBuffer();
		hql.append("select b.id"+entName+" as bn_id from "+entSrc+" b");
		hql.append(" START WITH b.id"+entName+"=? CONNECT BY PRIOR b.id"+entName+"=b.idparent"+entName);
		return  this.baseDao.findListBySql(hql.toString(),new String[]{"bn_id"}, id);
	}

	/**
	 * 查询实体下的所有附件字段
	 * @param id 实体ID
	 * @return 返回附件字段集合
	 * @throws Exception
	 */
	public List findDicFiles(String id) throws Exception {
		// Matches type name 'Files' (grouped attachments) only, not the single-blob 'File' type.
		StringBuffer hql =new StringBuffer();
		hql.append("select p.attribname as attribname from em_attrib p,em_attribtype x where p.idattribtype = x.idattribtype and  p.ident = ? and x.attribtypename='Files'");
		return  this.baseDao.findListBySql(hql.toString(),new String[]{"attribname"}, id);
	}
	
	/**
	 * 删除实体数据的附件数据
	 * @param attribname 字段名称
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param bn_id 实体行数据ID
	 * @throws Exception
	 */
	public void deleteDicFile(String attribname,String entSrc,String entName,String bn_id) throws Exception{
		// The subquery reads the group key stored in the row's attachment column, so this must run
		// before deleteDicData removes that row. Afterwards it finds nothing to delete.
		StringBuffer sql =new  StringBuffer();
		sql.append("delete from  fl_file_dic f where f.fileorder=( select b."+attribname+" from "+entSrc+" b  where b.id"+entName+" = ?)");
		 this.baseDao.executeUpdateBySql(sql.toString(), bn_id);
	}

	/**
	 * 查询机构
	 * @param idOrg 机构ID
	 * @param value 搜索值
	 * @param start 开始行
	 * @param limit 每页数据显示条数
	 * @return 返回分页信息
	 * @throws Exception
	 */
	public Page findOrgLists(String idOrg, String value, int start, int limit) throws Exception {
		// HQL with positional parameters: ?1 is the org id and ?2 the like pattern, each reused.
		// The result is the org and its direct children. The left join keeps a parentless org,
		// whose parent fields are then null. A null value gives the pattern "%null%".
		StringBuffer hql = new StringBuffer();
		hql.append("select new map(");
		hql.append("org.idOrg as idOrg,org.orgNo as orgNo,org.orgName as orgName,p.idOrg as idParentOrg,");
		hql.append("org.orgShortName as orgShortName,p.orgName as parentOrgName,org.state as state,org.ord as ord");
		hql.append(") from Org as org left join org.parentOrg as p ");
		hql.append("where (org.idOrg= ?1 or org.parentOrg.idOrg = ?1) ");
		hql.append(" and (org.orgNo like ?2 or org.orgShortName like ?2 or org.orgName like ?2 or p.orgName like ?2 or org.state like ?2) ");
		hql.append("order by org.ord");
		return this.baseDao.findPageByHql(hql.toString(), start, limit, true, idOrg, "%"+value+"%");
	}

	/**
	 * 删除实体数据
	 * @param entSrc 实体源名称
	 * @param entName 　实体名称
	 * @param bn_id　实体ID
	 * @throws Exception
	 */
	public void deleteDicData(String entSrc, String entName, String bn_id) throws Exception {
		// Removes one row by key; rows that name it as parent are not touched here.
		StringBuffer sql =new  StringBuffer();
		sql.append("delete from "+entSrc+" b  where b.id"+entName+" = ?");
		this.baseDao.executeUpdateBySql(sql.toString(), bn_id);
	}
	
	/**
	 * 数据字典二级联动查询子数据
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param entDisplayAttrib 实体显示字段名称
	 * @param filterContent 过滤器条件
	 * @param listColumn 字段集合
	 * @return 返回集合
	 * @throws Exception
	 */
	public List findDictionarylevels(String entSrc, String entName,
			String entDisplayAttrib,String filterContent,List listColumn) throws Exception {
		
		// Builds the name array and extra column list from listColumn rows, which carry an
		// attribname key as findDictionaryColumn returns them. Example with display attribute name
		// and columns name, code, idparentX: column is "b.code," and array is [text, code,
		// idparentX, id, childs]. The display and parent columns are left out of column because
		// the select lists them explicitly.
		StringBuffer sql =new StringBuffer();
		String column="";
		String[] array = new String[listColumn.size()+2];
		int l=listColumn.size();
		for(int i=0;i<l;i++){
			String colName = ((Map)listColumn.get(i)).get("attribname").toString();
			array[i]=colName;
			if(!colName.equalsIgnoreCase(entDisplayAttrib)&&!colName.equalsIgnoreCase("idparent"+entName)){
				column+="b."+colName+",";
			}
			if(colName.equalsIgnoreCase(entDisplayAttrib)){
				array[i]="text";
			}
			// The two trailing names are set only on the last pass, so an empty listColumn leaves
			// both slots null.
			if(i==l-1){
				array[l]="id";
				array[l+1]="childs";
			}
		}
		
		sql.append("select b.id"+entName+" as id  , b."+entDisplayAttrib+" as text,b.idparent"+entName+" , ");
		sql.append(column);
		// childs is a constant 0 here, unlike the counting subquery in the findDictionaryData
		// methods.
		sql.append(" 0 as childs");
		// filterContent is inserted verbatim after the table alias, so it must be empty or a
		// complete clause starting with WHERE.
		sql.append(" from "+entSrc+" b  "+filterContent+" order by b.ord ");
		return this.baseDao.findListBySql(sql.toString(), array);
	
	}

	/**
	 * 保存字典数据
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param object
	 * @throws Exception
	 */
	public void saveDicData(String entSrc, String entName, Object[] object) throws Exception {
		// object holds JSONObjects with field, value and type. Columns come first, each checked by
		// column(), then the values in the same order. fileList collects one parameter per ? in
		// that order. Example: name Text "A" and photo File "" give "insert into T b (b.idT,
		// b.name,b.photo) values('<uuid>',?,'')" with params ["A"].
		StringBuffer sql =new  StringBuffer();
		sql.append("insert into "+entSrc+" b (b.id"+entName+", ");
		List<Object> fileList = new ArrayList<Object>(); //文件流与字段值按?的顺序存放
		for(int i=0;i<object.length;i++){
			String name = column(((JSONObject) object[i]).get("field").toString());
			// Only the last field is written without a trailing comma.
			if(i>=object.length-1){
				sql.append("b."+name);
			}else{
				sql.append("b."+name+",");
			}
			
		}
		// The row key is a fresh UUID written as a literal, so it needs no parameter and is not
		// returned.
		sql.append(") values('"+UUIDUtil.getNextValue()+"',");
	
		for(int i=0 ;i<object.length;i++){
			String column_data = "";
			if(((JSONObject) object[i]).get("value").equals("")){
				column_data = "";
			}
			String type = ((JSONObject) object[i]).get("type").toString();
			column_data = ((JSONObject) object[i]).get("value").toString();
			// DateTime values are bound as strings and parsed by to_date, so they must follow the
			// yyyy-mm-dd hh24:mi:ss pattern.
			if(type.equals("DateTime")){
				fileList.add(column_data);
				if(i>=object.length-1){
					sql.append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
				}else{
					sql.append("to_date(?,'yyyy-mm-dd hh24:mi:ss'),");
				}
			}else if(i>=object.length-1){
				if(type.equals("Files")){
					// Each attachment map is saved under one new group key before the INSERT runs.
					// The column then stores that key, which findDicFile and deleteDicFile match
					// on fileorder.
					JSONArray array = JSONArray.fromObject(column_data);
					String fileOrder=UUIDUtil.getNextValue();
					for(int m=0;m<array.size();m++){
						Map map = (Map)(array.get(m));
						baseDao.saveDicFile(map, fileOrder);
					}
					sql.append("'"+fileOrder+"'");
				}else if(type.equals("File")){
					if(StringUtil.isNotEmpty(column_data)){
						// The value names a temp file resolved by FileUtil.tempFile. Its stream is
						// bound to the ?, and an empty value writes '' with no parameter.
						java.io.File file = FileUtil.tempFile(column_data);
						FileInputStream is = new FileInputStream(file);
						fileList.add(is);
						sql.append("?");
					}else{
						sql.append("''");
					}
				}else if(type.equals("File")){
					if(StringUtil.isNotEmpty(column_data)){
						java.io.File file = FileUtil.tempFile(column_data);
						FileInputStream is = new FileInputStream(file);
						fileList.add(is);
						sql.append("?");
					}else{
						sql.append("''");
					}
				}else{
				fileList.add(column_data);
				sql.append("?");
				}
			}else{
					if(type.equals("Files")){
						JSONArray array = JSONArray.fromObject(column_data);
						String fileOrder=UUIDUtil.getNextValue();
						for(int m=0;m<array.size();m++){
							Map map = (Map)(array.get(m));
							baseDao.saveDicFile(map, fileOrder);
						}
						sql.append("'"+fileOrder+"',");
					}else if(type.equals("File")){
						if(StringUtil.isNotEmpty(column_data)){
							java.io.File file = FileUtil.tempFile(column_data);
							FileInputStream is = new FileInputStream(file);
							fileList.add(is);
							sql.append("?,");
						}else{
							sql.append("'',");
						}
					}else{
						fileList.add(column_data);
						sql.append("?,");
					}
		
			}
			
		}
		sql.append(")");
		
			Object[] fileArray=fileList.toArray();
			// Strings and streams are bound in list order, so the list must match the ? marks
			// exactly.
			this.baseDao.saveOrUpdateBlobBySql(sql.toString(),fileArray);
	}

	/**
	 * 修改数据字典
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param bn_id 实体ID
	 * @param object
	 * @throws Exception
	 */
	public void updateDicData(String entSrc, String entName, String bn_id, Object[] object) throws Exception {
		// Builds "set" pairs in the order of object, with the same type handling as saveDicData
		// plus Number, which is also bound as a string. A null or empty value becomes "". A Files
		// column gets a new group key on every update; earlier attachment rows are not removed
		// here.
		StringBuffer sql =new  StringBuffer();
		sql.append(" update "+entSrc+" b set  ");
		List<Object> fileList = new ArrayList<Object>(); //文件流与字段值按?的顺序存放
		for(int i=0 ;i<object.length;i++){
			String name = column(((JSONObject) object[i]).get("field").toString());
			String column_data = "";
			if(((JSONObject) object[i]).get("value")==null){
				column_data = "";
			}else if(((JSONObject) object[i]).get("value").equals("")){
				column_data = "";
			}else{
				column_data = ((JSONObject) object[i]).get("value").toString();
			}
			
			String type = ((JSONObject) object[i]).get("type").toString();
			//判断字段类型把sql拼接
			if(type.equals("DateTime")){
				fileList.add(column_data);
				if(i>=object.length-1){
					sql.append("b."+name+" = to_date(?,'yyyy-mm-dd hh24:mi:ss') ");
				}else{
					sql.append("b."+name+" = to_date(?,'yyyy-mm-dd hh24:mi:ss'), ");
				}
			}else if(type.equals("Number")){
				fileList.add(column_data);
				if(i>=object.length-1){
					sql.append("b."+name+" = ? ");
				}else{
					sql.append("b."+name+" = ? ,");
				}
			}else if(i>=object.length-1){
				if(type.equals("Files")){
					JSONArray array = JSONArray.fromObject(column_data);
					String fileOrder=UUIDUtil.getNextValue();
					for(int m=0;m<array.size();m++){
						Map map = (Map)(array.get(m));
						baseDao.saveDicFile(map, fileOrder);
					}
					sql.append("b."+name+" = '"+fileOrder+"'");
				}else if(type.equals("File")){
					if(StringUtil.isNotEmpty(column_data)){
						java.io.File file = FileUtil.tempFile(column_data);
						FileInputStream is = new FileInputStream(file);
						fileList.add(is);
						sql.append("b."+name+" = ?");
					}else{
						sql.append("b."+name+" = ''");
					}
				}else{
			fileList.add(column_data);
			sql.append("b."+name+" = ? ");
				}
			}else{
				if(type.equals("Files")){
					JSONArray array = JSONArray.fromObject(column_data);
					String fileOrder=UUIDUtil.getNextValue();
					for(int m=0;m<array.size();m++){
						Map map = (Map)(array.get(m));
						baseDao.saveDicFile(map, fileOrder);
					}
					sql.append("b."+name+" = '"+fileOrder+"',");
				}else if(type.equals("File")){
					if(StringUtil.isNotEmpty(column_data)){
						java.io.File file = FileUtil.tempFile(column_data);
						FileInputStream is = new FileInputStream(file);
						fileList.add(is);
						sql.append("b."+name+" = ?,");
					}else{
						sql.append("b."+name+" = '',");
					}
				}else{
					fileList.add(column_data);
					sql.append("b."+name+" = ? ,");	
				}
			}	
		}
		// Added last because the key ? follows every SET placeholder.
		fileList.add(bn_id);
		sql.append("where b.id"+entName+"=?");
	
		Object[] fileArray=fileList.toArray();
		this.baseDao.saveOrUpdateBlobBySql(sql.toString(),fileArray);
		}

	/**
	 * 查询实体信息
	 * @param entName 实体名称
	 * @param attribName 实体字段名称
	 * @return 返回Map
	 * @throws Exception
	 */
	public Map findDictionaryList(String entName, String attribName) throws Exception {
		// Follows attribute attribName of entity entName through identrelated to the entity it
		// references, and returns that entity's table, key prefix and display column. Each nested
		// "=" subquery must yield at most one row, or the database raises an error.
		StringBuffer hql =new StringBuffer();
		hql.append("SELECT e.ident as idEnt,e.entsrc as entSrc,e.entname as entName,e.entdisplayattrib as entDisplayAttrib FROM em_entity e ");
		//获取实体字段对应的实体ID
		hql.append("WHERE e.ident=(");
		hql.append("SELECT a.identrelated FROM em_attrib a WHERE a.ident= (SELECT e.ident FROM em_entity e WHERE e.entname=?) ");
		hql.append("AND a.attribname =? ) ");
		return  this.baseDao.findMapBySql(hql.toString(),new String[]{"idEnt","entSrc","entName","entDisplayAttrib"}, entName, attribName);
	}
	

	/**
	 * 查询字段cloumen
	 * @param ident 实体ID
	 * @return 返回字段集合
	 * @throws Exception
	 */
	public List findDictionaryColumn(String ident)throws Exception{
		StringBuffer sql =new StringBuffer();
		// Rows carry the attribname key that the listColumn loops of the tree methods read.
		sql.append("select a.attribname as attribname from em_attrib a  where a.ident = '"+ident+"'");
		return this.baseDao.findListBySql(sql.toString(),new String[]{"attribname"});
	}

	/**
	 * 从字典表里查询出数据
	 * @param id 行数据ID
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param entDisplayAttrib 实体显示名字段
	 * @param filterContent 过滤器条件
	 * @param listColumn 字段集合
	 * @return 返回集合
	 * @throws Exception
	 */
	public List findDictionaryDataList(String id, String entSrc, String entName,
			String entDisplayAttrib,String filterContent, List listColumn) throws Exception {
		// Children of id with a per-row child count. filterContent follows "=? " directly, so it
		// must be empty or start with AND.
		StringBuffer sql =new StringBuffer();
		String[] array = new String[listColumn.size()+2];
		String column="";
		int l=listColumn.size();
		for(int i=0;i<l;i++){
			String colName = ((Map)listColumn.get(i)).get("attribname").toString();
			array[i]=colName;
			if(!colName.equalsIgnoreCase(entDisplayAttrib)&&!colName.equalsIgnoreCase("idparent"+entName)){
				column+="b."+colName+",";
			}
			if(colName.equalsIgnoreCase(entDisplayAttrib)){
				array[i]="text";
			}
			if(i==l-1){
				array[l]="id";
				array[l+1]="childs";
			}
		}
		sql.append("select b.id"+entName+" as id  , b."+entDisplayAttrib+" as text,b.idparent"+entName+" , ");
		sql.append(column);
		sql.append(" (select count(*) from "+entSrc+" bb where bb.idparent"+entName+" = b.id"+entName+") as childs");
		sql.append(" from "+entSrc+" b WHERE b.idparent"+entName+"=? "+filterContent+" order by b.ord ");
		return this.baseDao.findListBySql(sql.toString(), array, id);
	}

	/**
	 * 查询字典数据
	 * @param entSrc 实体源名称
	 * @param entName 实体名称
	 * @param entDisplayAttrib 实体显示名字段
	 * @param filterContent 过滤器条件
	 * @param listColumn 
	 * @throws Exception
	 */
	public List findDictionaryDataLists(String entSrc, String entName,
			String entDisplayAttrib,String filterContent, List listColumn) throws Exception {
		// Top-level rows with child counts. filterContent follows "IS NULL ", so it must be empty
		// or start with AND.
		StringBuffer sql =new StringBuffer();
		String[] array = new String[listColumn.size()+2];
		String column="";
		int l=listColumn.size();
		for(int i=0;i<l;i++){
			String colName = ((Map)listColumn.get(i)).get("attribname").toString();
			array[i]=colName;
			if(!colName.equalsIgnoreCase(entDisplayAttrib)&&!colName.equalsIgnoreCase("idparent"+entName)){
				column+="b."+colName+",";
			}
			if(colName.equalsIgnoreCase(entDisplayAttrib)){
				array[i]="text";
			}
			if(i==l-1){
				array[l]="id";
				array[l+1]="childs";
			}
		}
		sql.append("select b.id"+entName+" as id  , b."+entDisplayAttrib+" as text,b.idparent"+entName+" , ");
		sql.append(column);
		sql.append(" (select count(*) from "+entSrc+" bb where bb.idparent"+entName+" = b.id"+entName+") as childs");
		sql.append(" from "+entSrc+" b WHERE b.idparent"+entName+" IS NULL "+filterContent+" order by b.ord ");
		return this.baseDao.findListBySql(sql.toString(), array);
	}

	/**
	 * 数据字典联动读取包含从表属性时，可能一级级子子表属性的列表
	 * @param entName 实体名称
	 * @param attribName 实体字段名称
	 * @return 返回列表集合
	 */
	public List findDicArrtList(String entName, String attribName) {
		// Lists the attributes of the entity that entName's attribute references. dataSource joins
		// the related entity's table, key prefix and display column with dots via ||, and is null
		// when an attribute references no entity.
		StringBuffer sql =new StringBuffer();
		sql.append("select aa.attribname as field,aa.ATTRIBDISPLAYNAME as label,");
		sql.append("(select  e.entsrc ||'.'||e.entname||'.'||e.entdisplayattrib FROM em_entity e WHERE e.ident=aa.identrelated   ) as dataSource,");
		sql.append(" t.attribtypename  as entityType  from em_attrib aa,em_attribtype t where ");
		sql.append(" aa.idattribtype=t.idattribtype  and aa.ident=( SELECT a.identrelated FROM em_attrib a ");
		sql.append(" WHERE a.ident= (SELECT e.ident FROM em_entity e WHERE e.entname=?)  and a.attribname =? ) ");
		return this.baseDao.findListBySql(sql.toString(), new String[]{"field","label","dataSource","entityType"}, entName, attribName);
	}

	/**
	 * 查询过滤器
	 * @param filterid 过滤器的id
	 * @return 返回集合
	 * @throws Exception
	 */
	public List<Map> findFilter(String filterid) throws Exception {
		// Reads a rule's type and content by rule id.
		StringBuffer sql = new StringBuffer();
		sql.append("select d.ruleType,d.ruleContent ");
		sql.append("from ru_rule_definition d where d.idruledefinition = ? ");
		return this.baseDao.findBySql(sql.toString(), new String[]{"RULECONTENT"},new String[] {}, filterid);		
	}

	/**
	 * 查询字典附件
	 * @param fileorder
	 * @return 返回集合
	 */
	public List findDicFile(String fileorder) {
		StringBuffer sql = new StringBuffer();
		// Returns the attachment rows of one group key, with FILECONTENT passed as the binary
		// column.
		sql.append("select f.fileid,f.filename,f.filesize,f.filestate,f.uiid,f.uilabel,f.filecontent from fl_file_dic f where f.fileorder=?");
		return this.baseDao.findBySql(sql.toString(), new String[] {}, new String[]{"FILECONTENT"}, fileorder);
	}

	/**
	 * 校验提交的字段名（保存、修改、排序），字段名不能带入SQL
	 * @param name 字段名称
	 * @return 返回字段名称
	 */
	private static String column(String name) {
		// Accepts one or more letters, digits or underscores. For example "ord" passes, while
		// "a.b", "x desc" or "" throw. A null name throws NullPointerException.
		if(!name.matches("\\w+")){
			throw new IllegalArgumentException("字段名称不合法:"+name);
		}
		return name;
	}
}
