/*
 * Serves generic dictionary data. A dictionary id is first resolved through
 * DictionaryDao.findDicEnt to a table location (entSrc, entName) and a display attribute, and
 * those values are then passed to other DictionaryDao queries and writes. Read methods wrap row
 * lists in ListJson and mark tree nodes with isParent from their childs value, while write methods
 * report through EditJson. findDictionaryList parses filter input and either passes it as SQL text
 * to findDictionaryData or runs it as rules through DroolsEngine. Inside every try block any
 * exception is rethrown as BusinessException; findDictionaryData has no try block and declares
 * throws Exception.
 */
package elvirio.starshine.common.service;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

import elvirio.starshine.common.dao.DictionaryDao;
import elvirio.starshine.common.dao.Page;
import elvirio.starshine.common.drools.DroolsEngine;
import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.json.EditJson;
import elvirio.starshine.common.json.ListJson;
import elvirio.starshine.common.util.ConfigUtil;
import elvirio.starshine.common.util.FileUtil;
import elvirio.starshine.common.util.StringUtil;
import elvirio.starshine.common.util.UUIDUtil;

@Service
public class DictionaryService {

    @Resource
    private DictionaryDao dictionaryDao;
    
    /**
     * Runs the rule text of Custom filters in findDictionaryList.
     */
    @Resource
    private DroolsEngine droolsEngine;

    /**
     * 查询实体
     * @return ListJson
     */
    public ListJson findDictionaryEnt(){
        // Returns every entity row with no filter, and the total is the list size, so 12 rows give
        // "12".
        ListJson listJson = new ListJson();
        try{
            List list = dictionaryDao.findDictionaryEnt();
            listJson.setItems(list);
            listJson.setTotal(list.size());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    /**
     * Builds one level of a tree. With id set and idOrg empty, the result is a single root node
     * named after the dictionary. When idOrg equals id, the root's children come from
     * findTreeRoot. When idOrg is any other non-empty value, that node's children come from
     * findDictionaryTree. The later branches replace the items set by the root block, and a null
     * idOrg ends in BusinessException because equals is called on it.
     */
    public ListJson findDictionaryTree(String id,String idOrg) {
        ListJson listJson = new ListJson ();
        try {
            // These stay empty when id is empty, and are then passed unchanged to
            // findDictionaryTree in the last branch.
            String entName = "";
            String entSrc = "";
            String entDisplayName = "";
            String attribName ="";
            if (StringUtil.isNotEmpty (id)) {
                List orgList = new ArrayList();
                List orgLists = new ArrayList();
                Map mapDic = dictionaryDao.findDicEnt(id);
                entName = mapDic.get("entName").toString ();
                entSrc = mapDic.get ("entSrc").toString ();
                entDisplayName = mapDic.get ("entDisplayName").toString ();
                // A missing display attribute becomes an empty string instead of failing, unlike
                // in findParentDic and deleteDicData.
                attribName = StringUtil.nullToEmpty((String) mapDic.get ("entDisplayAttrib"));
                Map maps = new HashMap ();
                    maps.put ("idOrg",id);
                    maps.put ("orgName",entDisplayName);
                    // childs is "1", so the loop below marks the root with isParent true.
                    maps.put ("childs", "1");
                    orgList.add(0,maps);
                if(orgList.size() > 0){
                    for (int i = 0; i < orgList.size (); i++) {
                        Map map = (Map) orgList.get (i);
                        // Any childs value other than "0" makes the node a parent; a row without
                        // childs throws, and the error surfaces as BusinessException.
                        if (map.get ("childs").equals ("0")) {
                            map.put ("isParent", false);
                        } else {
                            map.put ("isParent", true);
                        }
                        orgLists.add (map);
                    }
                }
                listJson.setItems (orgLists);
                listJson.setTotal (orgLists.size ());
            }
            // Example: id "D1" with idOrg "D1" loads the root's children, idOrg "N7" loads the
            // children of N7, and idOrg "" keeps the single root node built above.
            if(idOrg.equals (id) && !id.equals ("")){
                List orgList = new ArrayList();
                List orgLists = new ArrayList();
                orgList = dictionaryDao.findTreeRoot(idOrg,attribName,entSrc,entName);
                if (orgList.size() > 0){
                    for (int i = 0; i < orgList.size (); i++) {
                        Map map = (Map) orgList.get (i);
                        if (map.get ("childs").equals ("0")) {
                            map.put ("isParent", false);
                        } else {
                            map.put ("isParent", true);
                        }
                        orgLists.add (map);
                    }
                }
                listJson.setItems (orgLists);
                listJson.setTotal (orgLists.size ());
            }else if(!idOrg.equals ("") && !idOrg.equals (id)){
                List orgList = new ArrayList();
                List orgLists = new ArrayList();
                orgList = dictionaryDao.findDictionaryTree(idOrg,attribName,entSrc,entName);
                if (orgList.size() > 0){
                    for (int i = 0; i < orgList.size (); i++) {
                        Map map = (Map) orgList.get (i);
                        if (map.get ("childs").equals ("0")) {
                            map.put ("isParent", false);
                        } else {
                            map.put ("isParent", true);
                        }
                        orgLists.add (map);
                    }
                }
                listJson.setItems (orgLists);
                listJson.setTotal (orgLists.size ());
            }
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    /**
     * Returns one page of rows from start with at most limit entries, filtered by values and
     * sorted by columnname and Sort. When value is non-empty and differs from id, the table of
     * dictionary value is paged through findDicEntList together with id; otherwise the table of
     * dictionary id is paged through findDictionaryEntList.
     */
    public ListJson findDictionaryEntList(String id,int start, int limit,String value,String values,String columnname,String Sort){
        ListJson listJson = new ListJson();
        Page page = new Page();
        try{
            // id and value must both be non-null, because equals is called on each of them here.
            if(!id.equals (value) && !value.equals ("")){
                List list = dictionaryDao.findDictionaryEntLists (value,value);
                if(list.size () > 0){
                    // Each pass repeats the same lookup and query, so page holds the result of the
                    // last pass.
                    for (int i = 0; i<list.size (); i++) {
                        Map mapEnt = dictionaryDao.findDicEnt (value);
                        String entSrc = mapEnt.get ("entSrc").toString ();
                        String entName = mapEnt.get ("entName").toString ();
                        page = dictionaryDao.findDicEntList (id,list,entSrc,entName,values,start, limit,columnname,Sort);
                    }
                }
            }else {
                // value may be empty here, and the pair (id, value) selects the list.
                List list = dictionaryDao.findDictionaryEntLists (id,value);
                if(list.size () > 0){
                    Map mapEnt = dictionaryDao.findDicEnt (id);
                    String entSrc = mapEnt.get ("entSrc").toString ();
                    String entName = mapEnt.get ("entName").toString ();
                    page = dictionaryDao.findDictionaryEntList (list,entSrc,entName,values,start, limit,columnname,Sort);
                }
            }
            // When the list was empty, page is still the Page created above, so its default result
            // and count are returned.
            listJson.setItems(page.getResult());
            listJson.setTotal (page.getTotalCount ());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    public ListJson findDictionaryEntLists(String id,String value){
        ListJson listJson = new ListJson();
        List list = new ArrayList();
        try{
            // Only the exact value "first" together with a non-empty id runs the query; any other
            // input gives an empty list with total "0". value is read only when id is non-empty.
            if(StringUtil.isNotEmpty(id) && value.equals ("first")){
                list = dictionaryDao.findDicEntLists (id,value);
            }
            listJson.setItems(list);
            listJson.setTotal (list.size());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    public ListJson findEntAttrib(String id){
        ListJson listJson = new ListJson();
        List list = new ArrayList();
        try{
            if(StringUtil.isNotEmpty(id)){
                list = dictionaryDao.findEntAttrib(id);
                // One extra row from findEntAttribs is added after the attribute rows and is
                // counted in the total, so 3 attributes give "4".
                Map map = dictionaryDao.findEntAttribs(id);
                list.add(map);
            }
            listJson.setItems(list);
            listJson.setTotal (list.size ());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    public ListJson findEntAttribDetail(String id){
        ListJson listJson = new ListJson();
        List list = new ArrayList();
        try{
            // An empty id gives an empty list with total "0".
            if(StringUtil.isNotEmpty(id)){
                list = dictionaryDao.findEntAttribDetail(id);
            }
            listJson.setItems(list);
            listJson.setTotal (list.size());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return  listJson;
    }

    public ListJson findParentDic(String idDictionary,String id){
        ListJson listJson = new ListJson ();
        List list = new ArrayList();
        try{
           // The table location and display attribute come from the dictionary metadata;
           // entDisplayAttrib must be present, since toString on a missing value throws and
           // surfaces as BusinessException.
           if(StringUtil.isNotEmpty(idDictionary)){
               Map map = dictionaryDao.findDicEnt(idDictionary);
               String entName = map.get("entName").toString();
               String entSrc = map.get("entSrc").toString();
               String attribName = map.get("entDisplayAttrib").toString();
                list = dictionaryDao.findParentDic(entSrc,entName,attribName,id);
            }
            listJson.setItems(list);
            listJson.setTotal (list.size ());
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    /**
     * Deletes the rows that findDicDatas selects for bn_id in the dictionary's table. For each
     * row, every file attribute listed by findDicFiles is cleared through deleteDicFile before
     * deleteDicData removes the row itself. For example, 2 rows and 3 file attributes make 6 file
     * deletions and 2 row deletions.
     */
    public EditJson deleteDicData(String idDictionary,String bn_id){
        EditJson editJson = new EditJson ();
        try{
            Map map = dictionaryDao.findDicEnt (idDictionary);
            String entName = map.get("entName").toString();
            String entSrc = map.get("entSrc").toString();
            String attribName = map.get("entDisplayAttrib").toString();
            List list = dictionaryDao.findDicDatas(bn_id,attribName,entSrc,entName);
            List fileList = dictionaryDao.findDicFiles (idDictionary);
            if(list.size() >0 ){
                for (int i = 0; i < list.size (); i++) {
                    Map maps = (Map)list.get(i);
                    // The row's own bn_id, not the argument, keys the deletions for that row.
                    String id = maps.get("bn_id").toString();
                    if(fileList.size() > 0 ){
                        for (int f = 0; f < fileList.size() ; f++) {
                            Map map2 = (Map)fileList.get (f);
                            String attribname = map2.get("attribname").toString ();
                            dictionaryDao.deleteDicFile(attribname,entSrc,entName,id);
                        }
                    }
                    dictionaryDao.deleteDicData(entSrc,entName,id);
                }
            }
            // Success is reported even when no row matched.
            editJson.setSuccess (true);
        }catch (Exception e){
            editJson.setSuccess (false);
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return editJson;
    }

    /**
     * Resolves the dictionary's table and passes the value array unchanged to
     * DictionaryDao.saveDicData.
     */
    public EditJson saveDicData(String idDictionary,Object[] object){
        EditJson editJson = new EditJson();
        try{
            Map map = dictionaryDao.findDicEnt (idDictionary);
            String entName = map.get("entName").toString();
            String entSrc = map.get("entSrc").toString();
            dictionaryDao.saveDicData(entSrc,entName,object);
            editJson.setSuccess (true);
        }catch (Exception e){
            editJson.setSuccess (false);
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return editJson;
    }

    /**
     * Resolves the table in the same way as saveDicData, then passes bn_id and the values to
     * DictionaryDao.updateDicData.
     */
    public EditJson updateDicData(String idDictionary,String bn_id,Object[] object){
        EditJson editJson = new EditJson();
        try{
            Map map = dictionaryDao.findDicEnt (idDictionary);
            String entName = map.get("entName").toString();
            String entSrc = map.get("entSrc").toString();
            dictionaryDao.updateDicData (entSrc,entName,bn_id,object);
            editJson.setSuccess (true);
        }catch (Exception e){
            editJson.setSuccess (false);
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return editJson;
    }

    /**
     * Returns null when data_source is empty or "defaultData", so callers must handle a null
     * result. data_source is a dotted path whose last two segments name the entity and the
     * attribute: "x.dept.name" gives ent "dept" and attrib "name". A path with no dot throws
     * ArrayIndexOutOfBoundsException, which is not wrapped here. filterContent must be non-null.
     */
    public ListJson findDictionaryData(String id,String data_source,String filterContent,String searchText) throws Exception{
        ListJson listJson = new ListJson ();
        List list = new ArrayList ();
        List lists = new ArrayList ();
        if(StringUtil.isNotEmpty (data_source) && !data_source.equals ("defaultData")){
            String[] data_sources = data_source.split("\\.");
            String ent = data_sources[data_sources.length-2];
            String attrib = data_sources[data_sources.length-1];
            Map map = dictionaryDao.findDictionaryList (ent,attrib);
            // When no dictionary matches, the result is an empty list with total "0", not null.
            if (map != null){
                String entSrc = map.get ("entSrc").toString ();
                String entName = map.get ("entName").toString ();
                String entDisplayAttrib = map.get ("entDisplayAttrib").toString ();
                String ident = map.get ("idEnt").toString ();
                List listColumn = dictionaryDao.findDictionaryColumn (ident);
                // Example: an empty filterContent with searchText "abc" and entDisplayAttrib NAME
                // becomes " and b.NAME like '%abc%'".
                if (StringUtil.isNotEmpty (searchText)){
                    // 搜索文本中的单引号需转义，避免破坏 SQL 字面量
                    filterContent = filterContent + " and b." +entDisplayAttrib+" like '%"+searchText.replace("'", "''")+"%'";
                }
                // Filters that begin with "where" go to findDictionarylevels, which does not take
                // id. A search added to an empty filter begins with " and", so it goes to the
                // branch below.
                if (filterContent.startsWith ("where")){
                    list =  dictionaryDao.findDictionarylevels (entSrc,entName,entDisplayAttrib,filterContent,listColumn);
                }else {
                    // The two checks on id are complementary, so exactly one of the two queries
                    // runs.
                    if (StringUtil.isNotEmpty (id)){
                        list = dictionaryDao.findDictionaryDataList (id,entSrc,entName,entDisplayAttrib,filterContent,listColumn);
                    }
                    if (StringUtil.isEmpty (id)){
                        list = dictionaryDao.findDictionaryDataLists (entSrc,entName,entDisplayAttrib,filterContent,listColumn);
                    }
                }
                if (list.size () >0){
                    for (int i = 0;i<list.size (); i++) {
                        Map maps = (Map) list.get (i);
                        // Every row must carry childs; "0" marks a leaf, and any other value marks
                        // a parent.
                        if (maps.get ("childs").equals ("0")) {
                            maps.put ("isParent", false);
                        } else {
                            maps.put ("isParent", true);
                        }
                        lists.add(maps);
                    }
                }
            }
            listJson.setItems (lists);
            listJson.setTotal (lists.size ());
        }else {
            return null;
        }
        return listJson;
    }

    /**
     * Combines two filter inputs. filterData is JSON with a filterType: for "Visualization" its
     * filterContent field is used, and for any other type its filterText field. A filterText
     * argument that is non-empty and not "undefined" is appended after that and sets the type to
     * Visualization. With no filter, findDictionaryData runs with an empty filter; Visualization
     * passes the combined text; Custom gives the text to DroolsEngine as rule source. Any other
     * filterType returns a ListJson with no items set.
     */
    public ListJson findDictionaryList(String id,String data_source,String filterData,String filterText,String searchText){
        ListJson listJson = new ListJson();
        StringBuffer filterContent = new StringBuffer();
        String filterType = "";
        boolean filter=false;
        try{
            if(!StringUtil.isEmpty(filterData)){
                JSONObject jo = JSONObject.fromObject(filterData);
                filter=true;
                filterType=jo.getString("filterType");
                String filterKey=filterType.equals("Visualization")?"filterContent":"filterText";
                filterContent.append(jo.getString(filterKey));
            }
            if(!StringUtil.isEmpty(filterText)&&!"undefined".equals(filterText)){
                filter=true;
                filterType="Visualization";
                // Each & becomes a single quote, so "name=&abc&" turns into "name='abc'".
                filterText=filterText.replace("&", "'");
                filterContent.append(filterText);
            }
            if(!filter){
                // findDictionaryData may return null, and that null is returned as it is.
                listJson = findDictionaryData(id,data_source,"",searchText);
            }else if(filterType.equals("Visualization")){
                listJson = findDictionaryData(id,data_source,filterContent.toString(),searchText);
            }else if(filterType.equals("Custom")){
                Reader reader = new StringReader(filterContent.toString());
                Map map=new HashMap();
                map.put("id",id);
                map.put("data_source",data_source);
                // filter is always true on this path.
                map.put("filter",filter);
                List droolsList = droolsEngine.formRuleList(map,reader);
                listJson.setItems(droolsList);
                listJson.setTotal(droolsList.size());
            }
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    /**
     * Lists the attributes of the entity and attribute named by the last two segments of
     * dataSource. Rows whose field begins with idParent also get the dataSource and entityType
     * "Parent". Every row is kept in its order, and an empty dataSource leaves items and total
     * unset.
     */
    public ListJson findDicArrtList(String dataSource){
        ListJson listJson  = new ListJson ();
        List list = new ArrayList ();
        List filterList = new ArrayList ();
        try{
            if (StringUtil.isNotEmpty (dataSource)){
                String[] data_sources = dataSource.split("\\.");
                String entName = data_sources[data_sources.length-2];
                String attribName = data_sources[data_sources.length-1];
                list = dictionaryDao.findDicArrtList(entName,attribName);
                for (int i = 0; i < list.size() ; i++) {
                    Map map = (Map)list.get(i);
                    if(map.get("field").toString().startsWith ("idParent")){
                        map.put ("dataSource",dataSource);
                        map.put ("entityType","Parent");
                        filterList.add (map);
                    }else {
                        filterList.add (map);
                    }
                }
                listJson.setItems (filterList);
                listJson.setTotal (filterList.size ());
            }
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }

    /**
     * For each file row of fileorder, copies the metadata into a new map and writes the
     * FILECONTENT stream to disk, returning the file's path in fileContent. Columns are read by
     * upper-case name, and a null value throws and surfaces as BusinessException. total is never
     * set here.
     */
    public ListJson findDicFile(String fileorder){
        ListJson listJson  = new ListJson ();
        List list = new ArrayList ();
        List filterList = new ArrayList ();
        Map map = new HashMap();
        try {
            if(StringUtil.isNotEmpty (fileorder)){
                list = dictionaryDao.findDicFile(fileorder);
                for (int i = 0; i < list.size (); i++) {
                    // Each row gets a fresh map; reusing the outer one would make every list entry
                    // the same map.
                    map = new HashMap();
                    Map m = (Map)list.get (i);
                    map.put ("fileId",m.get("FILEID").toString ());
                    map.put ("fileName",m.get("FILENAME").toString ());
                    map.put ("fileSize",m.get("FILESIZE").toString ());
                    String tempDirectory = ConfigUtil.getPropertyValue("tempDirectory");
                    // The row value is cast, so FILECONTENT must be an InputStream.
                    InputStream is= (InputStream) m.get("FILECONTENT");
                    // tempDirectory is joined directly to a value from UUIDUtil.getNextValue(),
                    // then a slash and the file name, so "/tmp/" with value "abc" and file a.pdf
                    // gives /tmp/abc/a.pdf.
                    File file=new File(tempDirectory+UUIDUtil.getNextValue()+"/"+m.get("FILENAME").toString ());
                    FileUtil.writeFile(is,file);
                    map.put ("fileContent",file.getPath ());
                    map.put ("fileState",m.get("FILESTATE").toString ());
                    map.put ("uiId",m.get("UIID").toString ());
                    map.put ("uiLabel",m.get("UILABEL").toString ());
                    filterList.add (map);
                }

                listJson.setItems (filterList);
            }
        }catch (Exception e){
            throw new BusinessException(e, ExceptionEnum.NULL,"自定义异常描述信息");
        }
        return listJson;
    }
}
