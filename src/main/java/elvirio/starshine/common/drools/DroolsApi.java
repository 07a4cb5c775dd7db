/*
 * Resolves values and user checks for Drools rules, and produces DRL rule text. getDataSource and
 * findRuleDataSource split a dot-separated data source path and follow it through DroolsApiDao
 * lookups down to one stored value. The boolean user checks split comma-separated ids and report
 * whether the DAO returned any row. getTaskRule turns a JSON rule array into a DRL package whose
 * conditions call back into this bean as $api, so the generated text depends on these method names
 * and parameter lists. createRule instead fills a classpath template with one DroolsModule row,
 * fed to DataProviderCompiler through TestDataProvider.
 */
package elvirio.starshine.common.drools;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.drools.template.DataProvider;
import org.drools.template.DataProviderCompiler;
import org.springframework.stereotype.Component;

import elvirio.starshine.common.dao.DroolsApiDao;
import elvirio.starshine.common.exception.BusinessException;
import elvirio.starshine.common.exception.ExceptionEnum;
import elvirio.starshine.common.util.JsonUtil;
import elvirio.starshine.common.util.StringUtil;

@Component
public final class DroolsApi {

    @Resource
    private DroolsApiDao droolsApiDao;

    /**
     * This is a regular expression for String.split, where a bare dot would match any character,
     * so it is escaped; "app.Ent.field" splits into three segments.
     */
    private static final String SPLIT_CHAR = "\\.";

    /**
     * Adapts a list of DroolsModule rows to the template compiler's DataProvider; the iterator is
     * taken once, so each instance can be read through only one time.
     */
    private class TestDataProvider implements DataProvider {

        private Iterator<DroolsModule> iterator;

        TestDataProvider(List<DroolsModule> rows) {
            this.iterator = rows.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public String[] next() {
            DroolsModule nextRule = iterator.next();
            // Template columns are positional, so this order (when, then, error, rule) decides
            // which template parameter receives each value.
            String[] row = new String[]{nextRule.getWhenContent(), nextRule.getThenContent(), nextRule.getErrorContent(), nextRule.getRuleContent()};
            return row;
        }
    }

    /**
     * description <b>查询数据源
     * <br/></b>
     */
    public String getDataSource(String dataSource, String idCase) {
        //主实体主键
        String idMainEnt = "";
        //字段
        String attribSrc = "";
        //主表
        String mainEntSrc = "";
        // Entity name used in the final value lookup; on the four-segment path it is overwritten
        // with the dictionary entity's name.
        String entName = "";
        //字段类型
        String attribType = "";
        //返回值
        String value = "";
        //校验数据源是否填写规范
        if(StringUtil.isNotEmpty(dataSource)&&!dataSource.equals("defaultData")){
            //小数点符号为转义字符,使用的时候就需要"\\" .
            String[] data_sources = dataSource.split(SPLIT_CHAR);

            // The first segment names the application and is looked up before the segment count is
            // checked, so even a malformed path reaches the DAO once.
            String app = data_sources[0];
            Map appMap = droolsApiDao.findAppEntSrc(app);
            String appSrc = appMap.get("entSrc").toString();
            String mainEnt = "";
            // Accepted shapes are three segments (app.Entity.field), four
            // (app.MainEntity.DictField.text-or-other) and five, whose last segment is dropped;
            // "app.Ent" with two segments throws here.
            if(data_sources.length<3||data_sources.length>5){
                throw new BusinessException(ExceptionEnum.NULL,"数据源填写不规范");
            }

            // Three-segment path: the middle segment is the business entity and the last is the
            // field to read from that entity's own table.
            if(data_sources.length==3){
                //业务实体
                mainEnt = data_sources[data_sources.length-2];

                entName = mainEnt;
                //字段
                String attrib = data_sources[data_sources.length-1];

                // An empty map from the DAO means the entity is unknown, so the path is rejected
                // rather than read as a blank value.
                Map entMap = droolsApiDao.findMainEntSrc(mainEnt);
                if(entMap.size()==0){
                    throw new BusinessException(ExceptionEnum.NULL,"该业务实体"+mainEnt+"不存在");
                }
                //查询idMainEnt
                idMainEnt = droolsApiDao.findIdMainEnt(appSrc, mainEnt, idCase);
                // The entity id scopes the field lookup, so two entities with fields of the same
                // name do not clash.
                String idEnt = entMap.get("idEnt").toString();

                //查询字段
                Map attribMap = droolsApiDao.findAttrib(attrib, idEnt);
                if(attribMap.size()==0){
                    throw new BusinessException(ExceptionEnum.NULL,"该字段"+attrib+"不存在");
                }
                // Attributes typed "File" are rejected, because a rule cannot compare an
                // attachment value.
                if(attribMap.get("entityType").toString().equals("File")){
                    throw new BusinessException(ExceptionEnum.NULL,"不能判断为附件字段");
                }
                //字段类型的判断
                attribSrc = attribMap.get("attribSrc").toString();
                // The attribute's declared type is passed on to findAttribValue, which receives it
                // for the final read.
                attribType = attribMap.get("entityType").toString();
                mainEntSrc = entMap.get("entSrc").toString();
            }




            // Dictionary paths: the value sits in a dictionary table, reached through a reference
            // field on the main entity.
            if(data_sources.length>=4){
                String dicSource = "";
                // With five segments the last one is set aside and the array is cut to four, so
                // the four-segment branch below handles both lengths.
                if(data_sources.length==5){
                    dicSource = data_sources[data_sources.length-1];
                    //移除最后一个值
                    String[] sources = {data_sources[0],data_sources[1],data_sources[2],data_sources[3]};
                    data_sources = sources;
                }

                if(data_sources.length==4){
                    //主实体
                    mainEnt = data_sources[1];
                    //判断主实体是否存在
                    Map mainEntMap = droolsApiDao.findMainEntSrc(mainEnt);
                    if(mainEntMap.size()==0){
                        throw new BusinessException(ExceptionEnum.NULL,"该业务实体"+mainEnt+"不存在");
                    }
                    //字典
                    String childrenEnt = data_sources[data_sources.length - 2];

                    entName = childrenEnt;
                    //字典字段属性
                    String mainAtrribName = data_sources[data_sources.length - 2];
                    // Finds the reference attribute on the main entity; its idEntrelated entry
                    // points to the dictionary entity.
                    Map attibDicMap = droolsApiDao.findAttribDic(mainAtrribName,mainEntMap.get("idEnt").toString());
                    //字典实体
                    String idDicEnt = attibDicMap.get("idEntrelated").toString();
                    // Returns the dictionary entity's table (mainEntSrc) and name (entName), which
                    // become the target of the final lookup.
                    Map dicsMap = droolsApiDao.findEntDic(idDicEnt);
                    //获取字典表
                    mainEntSrc = dicsMap.get("mainEntSrc").toString();

                    //主表名称
                    entName = dicsMap.get("entName").toString();

                    //查询主表
                    String idMainTable = droolsApiDao.findIdMainEnt(appSrc,mainEnt,idCase);

                    //获取主表属性
                    String isMainAttrib = attibDicMap.get("attribSrc").toString();

                    // The main record's table and its reference column together locate the stored
                    // dictionary id.
                    String mainTable = mainEntMap.get("entSrc").toString();
                    //获取字典id
                    Map idDicValueMap = droolsApiDao.findAttribValue(idMainTable,mainTable,mainEnt,isMainAttrib,"String");
                    if(idDicValueMap.size()==0){
                        throw new BusinessException(ExceptionEnum.NULL,"主表中"+isMainAttrib+"为null");
                    }
                    String dicId = idDicValueMap.get("attribValue").toString();
                    // idMainEnt is reused to hold the dictionary record id, so the shared lookup
                    // at the end reads the dictionary row instead of the main row.
                    idMainEnt = dicId;

                    //字典属性显示字段
                    if(data_sources[data_sources.length - 1].equals("text")){
                        // A last segment of "text" selects the dictionary's display attribute.
                        Map disAtrribDicMap = droolsApiDao.findDisAtrrib(idDicEnt);
                        attribSrc = disAtrribDicMap.get("attribSrc").toString();
                    }else{
                        // Any other last segment selects the id column, named "id" plus the entity
                        // name; entity "Color" gives "idColor".
                        attribSrc = "id"+entName;
                    }
                    // Dictionary values are always read as strings, whatever the underlying column
                    // holds.
                    attribType = "String";
                }


            }
        }

        //数据源都必须不为空
        if(StringUtil.isNotEmpty(idMainEnt)&&StringUtil.isNotEmpty(attribSrc)
                &&StringUtil.isNotEmpty(mainEntSrc)&&StringUtil.isNotEmpty(entName)){
            //查询相应的值
            Map valueMap = droolsApiDao.findAttribValue(idMainEnt, mainEntSrc, entName, attribSrc, attribType);
            // A null map skips the read and leaves the value "", while an empty map is treated as
            // a missing value and throws.
            if (valueMap != null) {
                if(valueMap.size()==0){
                    throw new BusinessException(ExceptionEnum.NULL,"表中未填入值");
                }
                value = valueMap.get("attribValue").toString();
            }
        }
        // Returns "" when dataSource is empty, equals "defaultData", or when any of the four
        // lookup parts is still empty.
        return value;
    }

    /**
     * description <b>查询用户所属用户组
     * <br/></b>
     */
    public boolean findUserGroups(String idUser,String idGroup) {
        // The ids arrive comma-separated, so "g1,g2" checks both groups in one DAO call; any
        // returned row means the user matches.
        String[] idGroups = idGroup.split(",");
        List userGroupList = droolsApiDao.findUserGroups(idUser, idGroups);
        if(userGroupList.size()>0&&userGroupList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户所属角色
     * <br/></b>
     */
    public boolean findUserRoles(String idUser,String idRole) {
        // Same pattern as the group check: "r1,r2" becomes two role ids, and one or more returned
        // rows gives true.
        String[] idRoles = idRole.split(",");
        List userRoleList = droolsApiDao.findUserRoles(idUser, idRoles);
        if(userRoleList.size()>0&&userRoleList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户所属部门
     * <br/></b>
     */
    public boolean findUserDepts(String idUser,String idDept) {
        // Department ids are comma-separated; generated rules may pass the case's createDept value
        // here in place of a literal list.
        String[] idDepts = idDept.split(",");
        List userDeptList = droolsApiDao.findUserDepts(idUser, idDepts);
        if(userDeptList.size()>0&&userDeptList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户是否为指定用户
     * <br/></b>
     */
    public boolean findUserIn(String idUser,String idUsers) {
        // Checks whether idUser is among the listed users; generated rules may pass the case's
        // createUser value as the list.
        String[] idUserList = idUsers.split(",");
        List userInList = droolsApiDao.findUserIn(idUser, idUserList);
        if(userInList.size()>0&&userInList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户名称是否包含指定字段
     * <br/></b>
     */
    public boolean findName(String idUser,String name) {
        // Unlike the list checks, the name is passed whole and not split on commas.
        List userList = droolsApiDao.findName(idUser, name);
        if(userList.size()>0&&userList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户类型是否为指定类型
     * <br/></b>
     */
    public boolean findUserType(String idUser,String userType) {
        // The type is passed as a single value; any returned row means the user has that type.
        List userList = droolsApiDao.findUserType(idUser, userType);
        if(userList.size()>0&&userList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>查询用户职务是否为指定职务
     * <br/></b>
     */
    public boolean findUserDuty(String idUser,String userDuty) {
        // The duty is passed as a single value; any returned row means the user holds it.
        List userList = droolsApiDao.findUserDuty(idUser, userDuty);
        if(userList.size()>0&&userList!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * description <b>String类型转为时间类型
     * <br/></b>
     */
    public Date getDate(String value) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
        // expects "yyyy-MM-dd", so a value carrying a time part parses only its date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(value);
        } catch (ParseException e) {
            // The checked ParseException is wrapped unchecked, so generated rule code can call
            // getDate without handling it.
            throw new RuntimeException(e.getMessage(),e);
        }
        return date;
    }

    /**
     * description <b>获取创建人
     * <br/></b>
     */
    public String findCreateUser(String idCase) {
        Map<String,String> userMap = droolsApiDao.findCreateUser(idCase);
        // Returns "" for a null map, a missing key or an empty value, so callers receive a string
        // and never null.
        if(userMap!=null&& userMap.get("createUser")!=null &&!"".equals(userMap.get("createUser").toString())){
            return userMap.get("createUser").toString();
        }
        return "";
    }

    /**
     * description <b>获取流程的所属部门
     * <br/></b>
     */
    public String findCreateDept(String idCase) {
        Map<String,String> userMap = droolsApiDao.findCreateDept(idCase);
        // Same fallback as findCreateUser: "" whenever the department is absent or blank.
        if(userMap!=null&& userMap.get("createDept")!=null &&!"".equals(userMap.get("createDept").toString())){
            return userMap.get("createDept").toString();
        }
        return "";
    }

    /**
     * description <b>根据规则json生成drl规则内容
     * <br/></b>
     *
     * @throws Exception
     */
    public String getTaskRule(String json, String first, String countersin) throws Exception {
        //将json转为数组
        Object[] rules = JsonUtil.jsonToArray(json);

        // Every rule shares one package header and import block, written once before the loop.
        StringBuffer ruleContext = new StringBuffer();
        //包名
        ruleContext.append("package elvirio.starshine.common.drools;");
        ruleContext.append("\n");

        // Generated conditions refer to DroolsEngine, DroolsApi, Map and List by their simple
        // names, so these imports must stay in step with what the loop writes.
        ruleContext.append("import elvirio.starshine.common.dao.BaseDao;");
        ruleContext.append("\n");
        ruleContext.append("import elvirio.starshine.common.dao.DroolsApiDao;");
        ruleContext.append("\n");
        ruleContext.append("import elvirio.starshine.common.drools.DroolsEngine;");
        ruleContext.append("\n");
        ruleContext.append("import elvirio.starshine.common.drools.DroolsApi;");
        ruleContext.append("\n");
        ruleContext.append("import elvirio.starshine.common.util.StringUtil;");
        ruleContext.append("\n");
        ruleContext.append("import java.util.HashMap;");
        ruleContext.append("\n");
        ruleContext.append("import java.util.Map;");
        ruleContext.append("\n");
        ruleContext.append("import java.util.List;");
        ruleContext.append("\n");
        ruleContext.append("import java.util.ArrayList;");
        ruleContext.append("import java.util.Date;");
        ruleContext.append("\n");
        ruleContext.append("import java.lang.*;");
        ruleContext.append("\n");


        // Rule i gets name "rule_i" and salience i; Drools fires higher salience first, so later
        // entries in the JSON array take priority.
        for (int i = 0; i < rules.length; i++) {
            StringBuffer childrenContext = new StringBuffer();
            childrenContext.append("rule \"rule_" + i + "\"");
            childrenContext.append("\n");
            childrenContext.append("salience "+i);
            childrenContext.append("\n");
            // no-loop keeps a rule from re-activating itself when its consequence modifies facts
            // it matched.
            childrenContext.append("no-loop true");
            childrenContext.append("\n");
            childrenContext.append("\n");
            Map ruleMap = (Map) rules[i];
            // Each rule map holds ruleObj_1 to ruleObj_n plus three other entries, so a map of
            // size 5 yields conditions ruleObj_1 and ruleObj_2.
            int ruleSize = ruleMap.size();
            //除去最后三个值,剩余为ruleObj_条件
            int index = ruleSize - 3;

            childrenContext.append("  when");
            childrenContext.append("\n");
            // The rule fires only while the engine fact's pinion is false; $userList and $api must
            // also be facts in the session.
            childrenContext.append("    $engine:DroolsEngine(pinion==false);");
            childrenContext.append("\n");
            childrenContext.append("    $userList:List();");
            childrenContext.append("\n");
            childrenContext.append("    $api:DroolsApi();");
            childrenContext.append("\n");

            // User checks and business checks are collected into two separate Map patterns, each
            // joined with &&.
            String userContent = "    $userMap:Map(";
            String buinessContent = "    $dataMap:Map(";
            for (int j = 1; j <= index; j++) {

                Map childrenMap = (Map) ruleMap.get("ruleObj_" + j);
                //过滤名称
                Map filterNameMap = (Map) childrenMap.get("filterName");
                String filterName = filterNameMap.get("id").toString();
                // The filter name id has the form "field&Type"; "amount&Integer" gives name
                // "amount" and type "Integer", which picks both the value format and the
                // comparison form.
                String[] filterNames = filterName.split("&");
                String name = filterNames[0];
                //判断字段类型
                String entityType = filterNames[1];
                //过滤器
                Map filterMap = (Map) childrenMap.get("filter");
                // Known filter ids become Java operators; any other id is written into the rule
                // unchanged.
                String filter = filterMap.get("id").toString();
                //将过滤器转为运算符
                if (filter.equals("equal")) {
                    filter = "==";
                }
                if (filter.equals("not_equal")) {
                    filter = "!=";
                }
                if (filter.equals("greater")) {
                    filter = ">";
                }
                if (filter.equals("less")) {
                    filter = "<";
                }
                if (filter.equals("greater_or_equal")) {
                    filter = ">=";
                }
                if (filter.equals("less_or_equal")) {
                    filter = "<=";
                }
                //过滤器value
                String filterValue = "";
                // Entity and Boolean values come from a nested map's id and are quoted as string
                // literals.
                if(entityType.equals("Entity")||entityType.equals("Boolean")){
                    Map filterValueMap = (Map) childrenMap.get("filterValue");
                    filterValue = "\""+filterValueMap.get("id").toString()+"\"";
                }

                if(entityType.equals("String")||entityType.equals("Text")||entityType.equals("LongString")){
                    filterValue = "\""+childrenMap.get("filterValue").toString()+"\"";
                }

                // Integer and Number values are written raw, so the value must already be a valid
                // numeric literal.
                if(entityType.equals("Integer")||entityType.equals("Number")){
                    filterValue = childrenMap.get("filterValue").toString();
                }

                // Date values become a call to getDate, so the comparison runs on Date objects
                // when the rule is evaluated.
                if(entityType.equals("DateTime")){
                    filterValue = "$api.getDate(\""+childrenMap.get("filterValue").toString()+"\")";
                }

                // User checks compare a boolean call with true, so "not_equal" yields
                // "findUserIn(...)!=true", meaning the user is not in the list.
                if (name.equals("user")) {
                    //判断传递的是否为createUser
                    if(filterValue.equals("\"createUser\"")){
                        // The literal "createUser" is swapped for the case's own creator taken
                        // from $dataMap, so the rule matches whoever created the case.
                        userContent += "$api.findUserIn(this.get(\"idUser\").toString()," + "$dataMap.get(\"createUser\")" + ")" + filter + "true&&";
                    }else{
                        userContent += "$api.findUserIn(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                    }
                }
                if (name.equals("dept")) {
                    //判断传递的是否为createDept
                    if(filterValue.equals("\"createDept\"")){
                        // Same substitution for departments: "createDept" reads the case's
                        // department from $dataMap.
                        userContent += "$api.findUserDepts(this.get(\"idUser\").toString()," + "$dataMap.get(\"createDept\")" + ")" + filter + "true&&";
                    }else{
                        userContent += "$api.findUserDepts(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                    }
                }
                if (name.equals("role")) {
                    userContent += "$api.findUserRoles(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                }
                if (name.equals("group")) {
                    userContent += "$api.findUserGroups(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                }
                if (name.equals("userType")) {
                    userContent += "$api.findUserType(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                }
                if (name.equals("name")) {
                    userContent += "$api.findName(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                }
                if (name.equals("userDuty")) {
                    userContent += "$api.findUserDuty(this.get(\"idUser\").toString()," + filterValue + ")" + filter + "true&&";
                }
                // Any name outside the seven user checks is a business field and goes into the
                // $dataMap pattern.
                if (!name.equals("user") && !name.equals("dept") && !name.equals("role") && !name.equals("group") &&
                        !name.equals("userType") && !name.equals("name") && !name.equals("userDuty")
                        ) {
                    //是否来自于当前业务实体:属性值or数据源
                    //日期类型为"DateTime"
                    if (entityType.equals("DateTime")) {
                        //属性方式
                        if ("Y".equals(first)) {
                            // With first set to "Y" the value is read straight from the data map;
                            // otherwise getDataSource resolves the field as a path using the case
                            // id.
                            buinessContent += "$api.getDate(this.get(\""+name+"\").toString())" + filter + filterValue + "&&";
                        } else {
                            //数据源方式
                            buinessContent += "$api.getDate($api.getDataSource(\"" + name + "\",this.get(\"idCase\").toString()))" + filter + filterValue + "&&";
                        }
                    }

                    if (entityType.equals("Integer")) {
                        if ("Y".equals(first)) {
                            // Integer fields are parsed with Integer.valueOf so the operator
                            // compares numbers and not strings.
                            buinessContent += "Integer.valueOf(this.get(\""+name+"\").toString())" + filter + filterValue + "&&";
                        } else {
                            buinessContent += "Integer.valueOf($api.getDataSource(\"" + name + "\",this.get(\"idCase\").toString()))" + filter + filterValue + "&&";
                        }
                    }

                    if (entityType.equals("Number")) {
                        if ("Y".equals(first)) {
                            // Number fields are parsed as Double, so "3.5" compares numerically
                            // against the raw literal.
                            buinessContent += "Double.valueOf(this.get(\""+name+"\").toString())" + filter + filterValue + "&&";
                        } else {
                            buinessContent += "Double.valueOf($api.getDataSource(\"" + name + "\",this.get(\"idCase\").toString()))" + filter + filterValue + "&&";
                        }
                    }


                    // Every remaining type is compared as a string, and with == or != that is a
                    // reference comparison in the generated Java expression.
                    if (!entityType.equals("DateTime") && !entityType.equals("Integer") && !entityType.equals("Number")) {
                        // With countersin set to "Y" an Entity field is read through the flattened
                        // key "name.id"; without it, through the nested map's "id" entry.
                        if ("Y".equals(countersin)) {
                            if (entityType.equals("Entity")) {
                                buinessContent += "this.get(\"" + name + ".id\").toString()" + filter + filterValue + "&&";
                            } else {
                                buinessContent += "this.get(\"" + name + "\").toString()" + filter + filterValue + "&&";
                            }
                        } else {
                            //属性值方式
                            if ("Y".equals(first)) {
                                if (entityType.equals("Entity")) {
                                    buinessContent += "((Map)this.get(\"" + name + "\")).get(\"id\").toString()" + filter + filterValue + "&&";
                                } else {
                                    buinessContent += "this.get(\"" + name + "\").toString()" + filter + filterValue + "&&";
                                }
                            } else {
                                //数据源方式
                                buinessContent += "$api.getDataSource(\"" + name + "\",this.get(\"idCase\").toString())" + filter + filterValue + "&&";
                            }
                        }
                    }
                }
            }

            // Each clause ends in "&&", so the last two characters are cut; with no clauses the
            // pattern stays "Map(" and closes as an empty Map() matching any map.
            if (userContent.endsWith("&&")) {
                //移除末尾的&&
                userContent = userContent.substring(0, userContent.length() - 2);
            }
            if (buinessContent.endsWith("&&")) {
                //移除末尾的&&
                buinessContent = buinessContent.substring(0, buinessContent.length() - 2);
            }

            // "from $userList" tests each map in the list separately, and each map that passes
            // binds $userMap in its own activation.
            userContent += ") from $userList;";
            buinessContent += ");";

            // The business pattern is written first, so $dataMap is bound before the user pattern
            // refers to it.
            childrenContext.append(buinessContent);
            childrenContext.append("\n");
            childrenContext.append(userContent);
            childrenContext.append("\n");
            childrenContext.append("  then");
            childrenContext.append("\n");
            // The consequence appends the matched user map to the engine's result list and sets
            // the list back on the engine.
            childrenContext.append("    List list = $engine.getResult();");
            childrenContext.append("\n");
            childrenContext.append("    list.add($userMap);");
            childrenContext.append("\n");
            childrenContext.append("    $engine.setResult(list);");
            childrenContext.append("\n");
            childrenContext.append("end");
            childrenContext.append("\n");

            ruleContext.append(childrenContext);

        }
        return ruleContext.toString();
    }

    public Map findRuleDataSource(String dataSource, String idCase) throws Exception {

        Map valueMap = new HashMap();
        // Paths take the form app.Entity.attribute or app.MainEntity.Entity.attribute, and the
        // last two segments are always the entity and the attribute.
        String[] sources = dataSource.split(SPLIT_CHAR);
        String appName = sources[0];
        String entName = sources[sources.length - 2];
        String attribName = sources[sources.length - 1];
        //判断字段类型
        String type = droolsApiDao.findAttribType(entName, attribName);
        // With three segments this is the same entity as entName, so the main record and the value
        // record coincide.
        String mainEntName = sources[1];
        //查找idMainEnt
        String idMain = droolsApiDao.findIdMainEnt("EM_PV_" + appName, mainEntName, idCase);
        String attribValue = "";

        if (StringUtil.isNotEmpty(idMain)) {
            //3段:app.entName.attribName
            if (sources.length == 3) {
                //查找字段值
                Map attribValueMap = droolsApiDao.findAttribValue(idMain, "BN_" + entName, entName, attribName, type);
                if (attribValueMap.get("attribValue") != null && !"".equals(attribValueMap.get("attribValue").toString())) {
                    attribValue = attribValueMap.get("attribValue").toString();
                }
            }
            //4段:app.mainEntName.entName.attribName
            if (sources.length == 4) {
                //#获取相应的关联ID
                String relId = "";
                //查找当前entName的ID对应的值
                Map relIdMap = droolsApiDao.findAttribValue(idMain, "BN_" + mainEntName, mainEntName, "ID" + entName, "String");
                if (relIdMap.get("attribValue") != null && !"".equals(relIdMap.get("attribValue").toString())) {
                    relId = relIdMap.get("attribValue").toString();
                    //根据关系id,查找字段值
                    Map relAttribValueMap = droolsApiDao.findAttribValue(relId, "BN_" + entName, entName, attribName, type);
                    if (relAttribValueMap.get("attribValue") != null && !"".equals(relAttribValueMap.get("attribValue").toString())) {
                        attribValue = relAttribValueMap.get("attribValue").toString();
                    }
                }
            }
        }
        //判断该类型是否为字典类型
        if (type.equals("Entity")) {
            if (StringUtil.isNotEmpty(attribValue)) {
                String dicId = attribValue;
                String idEnt = "";
                Map entMap = droolsApiDao.findMainEntSrc(entName);
                // The id and text are filled only when each lookup in the chain returns its key;
                // if any step finds nothing, "value" is never set.
                if (entMap.get("idEnt") != null) {
                    idEnt = entMap.get("idEnt").toString();

                    Map dicMap = droolsApiDao.findAttribDic(attribName, idEnt);
                    if (dicMap.get("idEntrelated") != null) {
                        String idEntrelated = dicMap.get("idEntrelated").toString();

                        Map dicExMap = droolsApiDao.findEntDic(idEntrelated);
                        if (dicExMap.get("mainEntSrc") != null && dicExMap.get("entName") != null) {
                            //字典主表
                            String dicEntName = dicExMap.get("entName").toString();
                            String dicSrc = dicExMap.get("mainEntSrc").toString();
                            //字典属性
                            Map disMap = droolsApiDao.findDisAtrrib(idEntrelated);
                            String dicAttr = disMap.get("attribSrc").toString();
                            //获取text的值
                            Map dicValueMap = droolsApiDao.findAttribValue(dicId, dicSrc, dicEntName, dicAttr, "String");
                            String text = dicValueMap.get("attribValue").toString();


                            Map thisMap = new HashMap();
                            thisMap.put("id", dicId);
                            thisMap.put("text", text);

                            valueMap.put("value", thisMap);
                        }
                    }
                }
            } else {
                // A blank dictionary value still yields a map with empty id and text, so callers
                // can read both keys.
                Map dicMap = new HashMap();
                dicMap.put("id", "");
                dicMap.put("text", "");

                valueMap.put("value", dicMap);
            }
        } else {
            // Other types return the raw string, which is "" when nothing was found.
            valueMap.put("value", attribValue);
        }


        return valueMap;


    }

    public String createRule(String whenContent, String thenContent, String errorContent, String ruleContent, String ruleModel) throws Exception {
        InputStream ruleInput = null;
        String drl = "";
        try {
            // The template is loaded from the classpath by the given name.
            ruleInput = getTemplate(ruleModel);

            ArrayList<DroolsModule> rules = new ArrayList<DroolsModule>();
            rules.add(createCheck(whenContent, thenContent, errorContent, ruleContent));
            // The template is filled with exactly one row built from the four arguments.
            TestDataProvider tdp = new TestDataProvider(rules);

            DataProviderCompiler converter = new DataProviderCompiler();
            drl = converter.compile(tdp, ruleInput);
        } catch (Exception e) {
            // Any failure during loading or compiling is rethrown as a BusinessException carrying
            // the original cause.
            throw new BusinessException(e,ExceptionEnum.NULL,"自定义异常描述信息");
        } finally {
            // The stream is closed in finally so it is released on success and on failure; an
            // IOException from close passes up through the throws clause.
            if(ruleInput!=null){
                ruleInput.close();
                ruleInput = null;
            }
        }
        return drl;
    }

    private static DroolsModule createCheck(String whenContent, String thenContent, String errorContent, String ruleContent) {
        DroolsModule droolsModule = new DroolsModule();
        droolsModule.setWhenContent(whenContent);
        droolsModule.setThenContent(thenContent);
        droolsModule.setErrorContent(errorContent);
        droolsModule.setRuleContent(ruleContent);
        return droolsModule;
    }

    private static InputStream getTemplate(String ruleModel) {
        // The name is resolved by the class loader from the classpath root, so it takes no leading
        // slash.
        return DroolsApi.class.getClassLoader().getResourceAsStream(ruleModel);
    }

    /**
     * Holds one template row: the when, then, error and rule texts that TestDataProvider hands to
     * the compiler as columns.
     */
    private static class DroolsModule {

        private String whenContent;
        private String thenContent;
        private String errorContent;

        private String ruleContent;

        public DroolsModule() {

        }

        public String getRuleContent() {
            return ruleContent;
        }

        public void setRuleContent(String ruleContent) {
            this.ruleContent = ruleContent;
        }

        public String getWhenContent() {
            return whenContent;
        }

        public void setWhenContent(String whenContent) {
            this.whenContent = whenContent;
        }

        public String getThenContent() {
            return thenContent;
        }

        public void setThenContent(String thenContent) {
            this.thenContent = thenContent;
        }

        public String getErrorContent() {
            return errorContent;
        }

        public void setErrorContent(String errorContent) {
            this.errorContent = errorContent;
        }
    }

}
