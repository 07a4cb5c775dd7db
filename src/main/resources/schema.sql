-- 公共模块用到的表，可重复执行
-- 实体模型
CREATE TABLE IF NOT EXISTS em_entity (ident VARCHAR2(32) PRIMARY KEY, entname VARCHAR2(100), entsrc VARCHAR2(100),
  entdisplayname VARCHAR2(200), entdisplayattrib VARCHAR2(100), enttype VARCHAR2(1), isexistphysics VARCHAR2(1), allowdelete VARCHAR2(1));
CREATE TABLE IF NOT EXISTS em_attrib (idattrib VARCHAR2(32) PRIMARY KEY, ident VARCHAR2(32), attribname VARCHAR2(100), attribsrc VARCHAR2(100),
  attribdisplayname VARCHAR2(200), attribdisplayorder NUMBER, idattribtype VARCHAR2(32), identrelated VARCHAR2(32), isdisplayattrib VARCHAR2(1));
CREATE TABLE IF NOT EXISTS em_attribtype (idattribtype VARCHAR2(32) PRIMARY KEY, attribtypename VARCHAR2(50));
MERGE INTO em_attribtype KEY (idattribtype) VALUES ('String', 'String'), ('Text', 'Text'), ('LongString', 'LongString'),
  ('Integer', 'Integer'), ('Number', 'Number'), ('DateTime', 'DateTime'), ('Boolean', 'Boolean'), ('Entity', 'Entity'),
  ('File', 'File'), ('Files', 'Files');
-- 字典附件、规则
CREATE TABLE IF NOT EXISTS fl_file_dic (fileid VARCHAR2(32) PRIMARY KEY, fileorder VARCHAR2(32), filename VARCHAR2(200), filesize VARCHAR2(50),
  filestate VARCHAR2(50), uiid VARCHAR2(100), uilabel VARCHAR2(200), filecontent BLOB);
CREATE TABLE IF NOT EXISTS ru_rule_definition (idruledefinition VARCHAR2(32) PRIMARY KEY, ruletype VARCHAR2(50), rulecontent CLOB);
-- 用户、机构、应用
CREATE TABLE IF NOT EXISTS am_user (iduser VARCHAR2(32) PRIMARY KEY, iddept VARCHAR2(32), usertype VARCHAR2(50));
CREATE TABLE IF NOT EXISTS am_user_ex (iduser VARCHAR2(32) PRIMARY KEY, name VARCHAR2(100), duty VARCHAR2(100));
CREATE TABLE IF NOT EXISTS am_user_group (idusergroup VARCHAR2(32) PRIMARY KEY, iduser VARCHAR2(32), idgroup VARCHAR2(32));
CREATE TABLE IF NOT EXISTS am_user_role (iduserrole VARCHAR2(32) PRIMARY KEY, iduser VARCHAR2(32), idrole VARCHAR2(32));
CREATE TABLE IF NOT EXISTS am_task_authorize (taskid VARCHAR2(64), iduser VARCHAR2(32));
CREATE TABLE IF NOT EXISTS am_org (idorg VARCHAR2(32) PRIMARY KEY, orgno VARCHAR2(50), orgname VARCHAR2(200), orgshortname VARCHAR2(100),
  state VARCHAR2(50), ord NUMBER, idparentorg VARCHAR2(32));
CREATE TABLE IF NOT EXISTS am_application (idapplication VARCHAR2(32) PRIMARY KEY, applicationname VARCHAR2(100), idorg VARCHAR2(32));
-- 流程
CREATE TABLE IF NOT EXISTS wf_task_appoint (idtaskappoint VARCHAR2(32) PRIMARY KEY, appointsubject VARCHAR2(200), idappointuser VARCHAR2(32),
  idbeappointuser VARCHAR2(32), state VARCHAR2(50), starttime DATE, endtime DATE);
CREATE TABLE IF NOT EXISTS wf_business (idbusiness VARCHAR2(64) PRIMARY KEY, businessvalue VARCHAR2(200), idcase VARCHAR2(64),
  createuser VARCHAR2(32), createdept VARCHAR2(32));
CREATE TABLE IF NOT EXISTS act_ru_task (id_ VARCHAR2(64) PRIMARY KEY, name_ VARCHAR2(255), assignee_ VARCHAR2(255), suspension_state_ NUMBER,
  proc_def_id_ VARCHAR2(64), proc_inst_id_ VARCHAR2(64), create_time_ TIMESTAMP);
CREATE TABLE IF NOT EXISTS act_ru_identitylink (id_ VARCHAR2(64) PRIMARY KEY, task_id_ VARCHAR2(64), type_ VARCHAR2(255));
CREATE TABLE IF NOT EXISTS act_re_procdef (id_ VARCHAR2(64) PRIMARY KEY, name_ VARCHAR2(255));
CREATE TABLE IF NOT EXISTS act_hi_procinst (id_ VARCHAR2(64) PRIMARY KEY, business_key_ VARCHAR2(255), super_process_instance_id_ VARCHAR2(64));
-- 操作日志
CREATE TABLE IF NOT EXISTS lg_log (idlog VARCHAR2(32) PRIMARY KEY, idcreatedept VARCHAR2(32), idcreateorg VARCHAR2(32), idcreateuser VARCHAR2(32),
  idmodule VARCHAR2(100), iduser VARCHAR2(32), ip VARCHAR2(64), operatedate DATE, operatematters VARCHAR2(1000));
