-- The tables of soja.sysmanager's database back end (soja.sysmanager.dbsupport), in the system database
-- (DbResource.createSysDbConnection). .ci/postgres.sh runs this file once. Column names are the code's own;
-- where the code names only some columns of a table (DfcUserGroup, DfcOfficeProp) the table has just those.
Create Table DfcUserInfo (userId varchar(50) Primary Key, userName varchar(100), password varchar(100),
  advanced varchar(10), special varchar(200), loginTime timestamp);
Create Table DfcUserOffice (userId varchar(50), officeId varchar(40));
Create Table DfcUserSystem (system varchar(20), userId varchar(50));
Create Table DfcUserProp (system varchar(20), userId varchar(50), name varchar(100), value varchar(2000));
-- subsystem U: userid = user, menuname = role; subsystem M: userid = menu, menuname = role
Create Table DfcUserMenu (system varchar(20), subsystem varchar(1), userid varchar(50), menuname varchar(50),
  advanced varchar(10), special varchar(200));
Create Table DfcUserGroup (userId varchar(50));
Create Table DfcUserMessage (id varchar(50) Primary Key, userId varchar(50), system varchar(20), systemName varchar(100),
  modual varchar(50), modualName varchar(100), fromUserId varchar(50), fromUserName varchar(100), toUserId varchar(50),
  toUserName varchar(100), buildDate timestamp, box varchar(10), isRead varchar(1), subject varchar(200),
  action varchar(500), text varchar(4000));
Create Table DfcUserAlert (system varchar(20), alertName varchar(100), officeId varchar(40), userId varchar(50),
  value int, isShow varchar(1) Default 'Y');
Create Table DfcAlertInfo (system varchar(20), alertName varchar(100), orders int, existsText varchar(500),
  zeroText varchar(500), checkExp varchar(200), url varchar(500), target varchar(50));
Create Table DfcWorkRecord (system varchar(20), wrDate timestamp, userId varchar(50), flag varchar(10),
  compName varchar(50), detail varchar(2000), officeCode varchar(40), officeName varchar(100), userName varchar(100),
  tag varchar(100));
-- officeId: two characters a level ("00" is the top office); a code is unique (a move writes "*" + code first)
Create Table DfcOfficeInfo (officeId varchar(40) Primary Key, officeCode varchar(40) Unique, officeName varchar(100));
Create Table DfcOfficeSystem (officeId varchar(40), System varchar(20));
Create Table DfcOfficeProp (officeId varchar(40));
-- used T: the menu is in use; advanced "0": no permission needed; the top menus' parent is main
Create Table DfcMenuInfo (system varchar(20), menuId varchar(50), parentId varchar(50), menuName varchar(100),
  menuNum varchar(20), opType varchar(20), opLink varchar(500), otherProp varchar(500), advanced varchar(10),
  used varchar(1), Primary Key (system, menuId));
Create Table DfcRoleInfo (system varchar(20), roleId varchar(50), roleName varchar(100), roleNote varchar(500),
  orderId varchar(20), Primary Key (system, roleId));
-- the top office of the shipped system (SOJA_CONFIG.XML common/systemId); the anonymous user (@AU@) belongs to it
Insert Into DfcOfficeInfo (officeId, officeCode, officeName) Values ('00', '00', '总单位');
Insert Into DfcOfficeSystem (officeId, System) Values ('00', 'DLPP');
Insert Into DfcUserOffice (userId, officeId) Values ('@AU@', '00');
