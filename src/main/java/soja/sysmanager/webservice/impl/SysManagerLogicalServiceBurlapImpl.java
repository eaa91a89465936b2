/*
 * Exposes system-management operations (passports, authorizations, users, offices, roles, work
 * records, menus, permissions, properties, alerts, broadcasts, layouts and messages) as a Burlap
 * web service, so remote clients reach them as method calls that BurlapServlet decodes and
 * dispatches here. Apart from the passport and authorization entry points, most methods take an
 * Authorization first, fetch the SysManagerFactory for it, pick the matching manager and forward
 * the other arguments unchanged, returning that manager's result. A few instead act directly on
 * the Office, Role or Menu object they receive and leave the authorization unused. The servlet
 * declares no fields, so calls share no state in this class. An Authorization comes from
 * getAuthorization, which needs a Passport from getPassport, so those two calls come before the
 * manager-backed ones.
 */
package soja.sysmanager.webservice.impl;

import com.caucho.burlap.server.BurlapServlet;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.Broadcast;
import soja.sysmanager.Layout;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.webservice.SysManagerLogicalService;

/**
 * Extending BurlapServlet lets the servlet answer Burlap requests itself, while
 * SysManagerLogicalService fixes which methods are callable remotely; nothing here catches
 * exceptions, so each declared exception propagates out to the servlet layer and the remote
 * caller.
 */
public class SysManagerLogicalServiceBurlapImpl extends BurlapServlet implements SysManagerLogicalService {

	// --- Passport -----
	
	public Passport getPassport(SystemInfo systemInfo, String userId,
			String password, String processId, String sessionId) throws UnauthorizedException {
		// no user: the anonymous user (RemotePassportFactory.createAnonymousPassport)
		if (userId == null)
			return PassportFactory.getAnonymousPassport(null, null, systemInfo, processId, sessionId);
		// With a user id, a named passport is built from the same system, process and session
		// values plus the password; the first argument is null in both branches, and any
		// UnauthorizedException comes from PassportFactory, not from a check here.
		return PassportFactory.getPassport(null, systemInfo,userId,password,processId,sessionId);
	}

	//---- Authorization ---------
	
	public Authorization getAuthorization(SystemInfo systemInfo, Passport passport) throws UnauthorizedException {
		// Takes no Authorization of its own: this is the step that turns a Passport from
		// getPassport into the Authorization that every manager-backed method below expects.
		return AuthorizationFactory.getAuthorization(systemInfo, passport);
	}

	//--- User ----------
	
	public User getPureUser(Authorization authorization, String userId) throws UserNotFoundException, UnauthorizedException {
		// Pattern shared by most methods below: SysManagerFactory.getInstance resolves a factory
		// for the caller's authorization and the call is forwarded to the matching manager, so
		// this class performs no checks or lookups of its own.
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// getPureUser and getUser are separate user-manager calls for the same id; how their
		// results differ is decided there, and UserNotFoundException passes straight through to
		// the caller.
		return smf.getUserManager().getPureUser(userId);
	}

	public User getUser(Authorization authorization, String userId)
			throws UserNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUser(userId);
	}

	public User createUser(Authorization authorization, String userId,
			String userName, String password, Office office) throws UserAlreadyExistsException, UnauthorizedException, OfficeNotFoundException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The Office argument comes from the remote caller; UserAlreadyExistsException and
		// OfficeNotFoundException are raised by the user manager and reach the client unchanged.
		return smf.getUserManager().createUser(userId, userName, password, office);
	}

	public void deleteUser(Authorization authorization, User user) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Returns nothing, so the remote caller learns of a failure only through an exception
		// thrown by the user manager.
		smf.getUserManager().deleteUser(user);
	}

	public void updateUserName(Authorization authorization, User user,
			String userName) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Name, password and permission updates each pass the User object the client sent straight
		// to the manager; this method does not reload the user by id first.
		smf.getUserManager().updateUserName(user, userName);
	}

	public void updateUserPassword(Authorization authorization, User user,
			String password) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().updateUserPassword(user, password);
	}

	public void updateUserPermission(Authorization authorization, User user,
			Permission permission) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getUserManager().updateUserPermission(user, permission);
	}

	public List getUserSystemIds(Authorization authorization, User user)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Raw List; its element type is whatever the user manager puts in it.
		return smf.getUserManager().getUserSystemIds(user);
	}

	public User getUserOutside(Authorization authorization, String userId)
			throws UserNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The Outside variants call their own user-manager methods, separate from getUser and
		// getUsers; which users they reach is defined there.
		return smf.getUserManager().getUserOutside(userId);
	}

	public List getUsers(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsers();
	}

	public List getUsersByOffice(Authorization authorization, Office office) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// getUsersByOffice and getUsersByRole both call an overloaded getUsers; Java picks the
		// overload from the parameter's static type, Office here, so changing that type could
		// silently bind a different manager method.
		return smf.getUserManager().getUsers(office);
	}
	
	public List getUsersByRole(Authorization authorization, Role role) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Role overload of getUsers; a null role still binds to this overload because the choice
		// is made at compile time.
		return smf.getUserManager().getUsers(role);
	}

	public List getUsersOutside(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().getUsersOutside();
	}

	public boolean assignUserSystem(Authorization authorization, User user,
			SystemInfo systemInfo) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Returns the user manager's boolean unchanged; note that a user's system is passed as a
		// whole SystemInfo, whereas assignOfficeSystem below passes only a system id string.
		return smf.getUserManager().assignSystem(user, systemInfo);
	}

	public boolean revokeUserSystem(Authorization authorization, User user,
			SystemInfo systemInfo) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getUserManager().revokeSystem(user, systemInfo);
	}
	
	
	//--- Office ------------
	
	public Office createOffice(Authorization authorization, String officeId, String officeCode, String officeName) throws OfficeAlreadyExistsException, OfficeNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Both OfficeAlreadyExistsException and OfficeNotFoundException are declared, and either
		// one can only come from the office manager, since this method checks nothing.
		return smf.getOfficeManager().createOffice(officeId, officeCode, officeName);
	}

	public Office getOfficeByUser(Authorization authorization, User user) throws OfficeNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Same manager method name as getOffice below, overloaded on User versus String, so the
		// lookup is by the user's office rather than by id.
		return smf.getOfficeManager().getOffice(user);
	}

	public Office getOffice(Authorization authorization, String officeId) throws OfficeNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOffice(officeId);
	}

	public Office getOfficeByCode(Authorization authorization, String officeCode) throws OfficeNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Lookup by office code instead of office id, through a separately named manager method.
		return smf.getOfficeManager().getOfficeByCode(officeCode);
	}

	public void deleteOffice(Authorization authorization, Office office) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getOfficeManager().deleteOffice(office);
	}

	public boolean assignOfficeUser(Authorization authorization, Office office, User user) throws UnauthorizedException {
		// No SysManagerFactory is fetched and the authorization is not consulted: the result comes
		// from assignUser on the Office object the client passed in.
		return office.assignUser(user);
	}

	public boolean revokeOfficeUser(Authorization authorization, Office office, User user) throws UnauthorizedException {
		// Same direct path as assignOfficeUser, returning the boolean from revokeUser on the
		// received Office.
		return office.revokeUser(user);
	}

	public boolean updateOfficeCode(Authorization authorization, Office office, String officeCode) throws UnauthorizedException {
		// The new code is applied through the received Office's own setter, whose boolean is
		// returned; no manager is involved.
		return office.setOfficeCode(officeCode);
	}

	public boolean updateOfficeName(Authorization authorization, Office office, String officename) throws UnauthorizedException {
		// Follows the same direct path as updateOfficeCode, for the office name.
		return office.setOfficeName(officename);
	}

	public boolean updateOfficeParent(Authorization authorization,
			Office office, Office parentOffice, int orderId) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Reparenting goes through the office manager rather than the Office object; orderId is an
		// int here, while createRole takes its order id as a String.
		return smf.getOfficeManager().setOfficeParent(office, parentOffice, orderId);
	}

	public boolean assignOfficeSystem(Authorization authorization,
			Office office, String systemId) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Office systems are keyed by a system id string, unlike assignUserSystem, which passes a
		// SystemInfo.
		return smf.getOfficeManager().assignSystem(office, systemId);
	}

	public boolean revokeOfficeSystem(Authorization authorization,
			Office office, String systemId) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Mirror of assignOfficeSystem, returning the office manager's boolean for the revoke.
		return smf.getOfficeManager().revokeSystem(office, systemId);
	}

	public List getOffices(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOffices();
	}

	public List getSubOffices(Authorization authorization, Office office) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The office manager distinguishes getSubOffices from getDirectSubOffices below; both
		// forward the office unchanged.
		return smf.getOfficeManager().getSubOffices(office);
	}

	public List getDirectSubOffices(Authorization authorization,
			Office office) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getDirectSubOffices(office);
	}

	public Office getOfficeOutside(Authorization authorization, String officeId) throws OfficeNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Separate Outside lookup by id, parallel to getUserOutside; OfficeNotFoundException comes
		// from the manager.
		return smf.getOfficeManager().getOfficeOutside(officeId);
	}

	public List getOfficesOutside(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getOfficeManager().getOfficesOutside();
	}
	
	//--- Role ----------
	
	public Role getRole(Authorization authorization, String roleId)
			throws RoleNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().getRole(roleId);
	}

	public Role createRole(Authorization authorization, String roleId,
			String roleName, String roleNote, String orderId) throws RoleAlreadyExistsException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// orderId is forwarded as a String to the role manager, which is also where
		// RoleAlreadyExistsException comes from.
		return smf.getRoleManager().createRole(roleId, roleName, roleNote, orderId);
	}

	public boolean deleteRole(Authorization authorization, String roleId)
			throws RoleNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Deletion is by role id string, unlike deleteUser and deleteOffice, which take objects;
		// the manager's boolean is returned and RoleNotFoundException passes through.
		return smf.getRoleManager().deleteRole(roleId);
	}

	public List getRolesByUser(Authorization authorization, User user)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Maps to the User overload of getRoles; getRoles below uses the no-argument one.
		return smf.getRoleManager().getRoles(user);
	}

	public List getRoles(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getRoleManager().getRoles();
	}

	public void setRole(Authorization authorization, Role role,
			String roleName, String roleNote, String orderId)
			throws UnauthorizedException {
		// Bypasses the role manager: the three fields are set through set on the received Role,
		// and nothing is returned to report the outcome.
		role.set(roleName, roleNote, orderId);
	}
	
	// --- WorkRecord ---
	
	public List<WorkRecord> getWorkRecords(Authorization authorization, User user,
			String tag, String like) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The only method here with a generic List return type; tag and like are forwarded
		// unchanged, and how they narrow the records is up to the work record manager.
		return smf.getWorkRecordManager().getWorkRecords(user, tag, like);
	}

	public boolean createWorkRecord(Authorization authorization, SystemInfo systemInfo,
			User user, WorkRecordFlag flag, String tag, String info) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The SystemInfo given here is separate from any used to build the authorization; the
		// record is created with whatever system, user and flag the client supplies.
		return smf.getWorkRecordManager().createWorkRecord(systemInfo, user, flag, tag, info);
	}
	
	// --- Menu ----
	
	public List getMenus(Authorization authorization, Role role) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getMenus(role);
	}

	public Menu getMenu(Authorization authorization, String menuId) throws UnauthorizedException,
			MenuNotFoundException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Menu lookup by id string; MenuNotFoundException from the manager passes straight
		// through.
		return smf.getMenuManager().getMenu(menuId);
	}

	public Menu getMainMenu(Authorization authorization) throws UnauthorizedException,
			MenuNotFoundException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// getMainMenu takes no id and, like getMenu, declares MenuNotFoundException from the
		// manager.
		return smf.getMenuManager().getMainMenu();
	}

	public Menu createMenu(Authorization authorization,String menuId, String parentMenuId, String menuName,
			String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// All eight menu fields are forwarded in their declared order; the parent is a string id
		// here, while moveMenuTo takes the parent as a Menu.
		return smf.getMenuManager().createMenu(menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
	}

	public boolean deleteMenu(Authorization authorization, Menu menu) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().deleteMenu(menu);
	}

	public boolean moveMenuTo(Authorization authorization, Menu menu, Menu parent) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The service name is moveMenuTo, while the manager method is moveTo; its boolean is
		// returned unchanged.
		return smf.getMenuManager().moveTo(menu, parent);
	}
	
	// --- Menu ---
	
	public List getMenuRoles(Authorization authorization, Menu menu) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Passes menu.getMenuId() instead of the Menu, so a null menu throws NullPointerException
		// here before the manager is reached.
		return smf.getMenuManager().getRoles(menu.getMenuId());
	}

	public boolean setRoles(Authorization authorization, Menu menu, String[] roleIds) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// By contrast setRoles passes the Menu object itself along with an array of role ids.
		return smf.getMenuManager().setRoles(menu, roleIds);
	}
	
	public Menu getParentMenu(Authorization authorization, Menu menu) throws UnauthorizedException {
		// Answered from the received Menu object; neither the authorization nor the factory is
		// used.
		return menu.getParentMenu();
	}

	public void setMenu(Authorization authorization, Menu menu, String parentMenuId, String menuName, 
	 		String menuNum, String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException {
		// Like setRole, the update goes through the object's own set method, with no manager call
		// and no return value.
		menu.set(parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
	}
	
	public List getSubMenus(Authorization authorization, Menu menu) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMenuManager().getSubMenus(menu);
	}

	public List getAllSubMenus(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Unlike the other menu calls, the authorization is also handed to the manager as an
		// argument, so it both selects the factory and reaches getAllSubMenus.
		return smf.getMenuManager().getAllSubMenus(authorization);
	}
	
	//Permissions
	
	public Permission getUserRolePermission(Authorization authorization, User user, Role role) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The permission getters declare no UnauthorizedException, unlike the setters and deleters
		// below; this one returns a single Permission for one user and role pair.
		return smf.getPermissionsManager().getUserRole(user, role);
	}
	
	public Permissions getUserRolePermissions(Authorization authorization, User user) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Returns a Permissions object covering the user's roles, from getUserRoles.
		return smf.getPermissionsManager().getUserRoles(user);
	}
	
	public boolean setUserRolePermission(Authorization authorization, User user, Role role, Permission permission) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// setUserRole and setUserRoles below return the permissions manager's boolean unchanged.
		return smf.getPermissionsManager().setUserRole(user, role, permission);
	}

	public boolean setUserRolePermissions(Authorization authorization, User user, Permissions permissions) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setUserRoles(user, permissions);
	}

	public boolean deleteUserRolePermissionByUser(Authorization authorization, User user, Role role) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The two delete methods call the two deleteUserRole overloads: this one with a user and a
		// role, the next with a role only.
		return smf.getPermissionsManager().deleteUserRole(user, role);
	}

	public boolean deleteUserRolePermissionByRole(Authorization authorization, Role role) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteUserRole(role);
	}
	
	public Permission getMenuRolePermission(Authorization authorization, Menu menu, Role role) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Menu and role pair lookup, parallel to getUserRolePermission.
		return smf.getPermissionsManager().getMenuRole(menu, role);
	}
	
	public Permissions getMenuRolePermissionsByMenu(Authorization authorization, Menu menu) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// getMenuRolePermissionsByMenu and ByRole call the two getMenuRoles overloads, chosen by
		// the static type Menu or Role.
		return smf.getPermissionsManager().getMenuRoles(menu);
	}

	public Permissions getMenuRolePermissionsByRole(Authorization authorization, Role role) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getMenuRoles(role);
	}

	public boolean setMenuRolePermission(Authorization authorization, Menu menu, Role role, Permission permission) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setMenuRole(menu, role, permission);
	}

	public boolean setMenuRolePermissions(Authorization authorization, Menu menu, Permissions permissions) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().setMenuRoles(menu, permissions);
	}

	public boolean deleteMenuRolePermissionsByMenu(Authorization authorization, Menu menu) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Deletes by menu through one deleteMenuRoles overload; the next method uses the Role
		// overload.
		return smf.getPermissionsManager().deleteMenuRoles(menu);
	}

	public boolean deleteMenuRolePermissionsByRole(Authorization authorization, Role role) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().deleteMenuRoles(role);
	}
	
	public Permission getUserMenuPermission(Authorization authorization, User user, Menu menu) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// User and menu pair lookup; getUserMenuPermissions below returns every menu permission
		// for the user at once.
		return smf.getPermissionsManager().getUserMenu(user, menu);
	}

	public Permissions getUserMenuPermissions(Authorization authorization, User user) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPermissionsManager().getUserMenus(user);
	}
	
	//Properties
	
	public String getOfficeProperty(Authorization authorization, Office office, String name)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Office properties are read one name at a time as a String here, or all together as
		// java.util.Properties in the next method.
		return smf.getPropertiesManager().getOfficeProperty(office, name);
	}
	
	public Properties getOfficeProperties(Authorization authorization, Office office)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getOfficeProperties(office);
	}
	
	public void setOfficeProperty(Authorization authorization, Office office, String name, String value)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Sets a single named property; the value is forwarded as given.
		smf.getPropertiesManager().setOfficeProperty(office, name, value);
	}

	public void setOfficeProperties(Authorization authorization, Office office, String nameLike, String value)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Takes a nameLike argument rather than a single name; how it is matched against property
		// names is left to the properties manager.
		smf.getPropertiesManager().setOfficeProperties(office, nameLike, value);
	}

	public void deleteOfficeProperties(Authorization authorization, Office office)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Removes the office's properties in one call, with no name filter.
		smf.getPropertiesManager().deleteOfficeProperties(office);
	}
	
	public String getUserProperty(Authorization authorization, User user, String name)
		throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// User properties follow the same get, set and delete shape as the office ones above.
		return smf.getPropertiesManager().getUserProperty(user, name);
	}
	
	public Properties getUserProperties(Authorization authorization, User user)
		throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getPropertiesManager().getUserProperties(user);
	}

	public void setUserProperty(Authorization authorization, User user, String name, String value)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().setUserProperty(user, name, value);
	}

	public void setUserProperties(Authorization authorization, User user, String nameLike, String value)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// nameLike is forwarded unchanged, as in setOfficeProperties.
		smf.getPropertiesManager().setUserProperties(user, nameLike, value);
	}

	public void deleteUserProperties(Authorization authorization, User user)
			throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getPropertiesManager().deleteUserProperties(user);
	}
	
	//Alert
	public List getAlerts(Authorization authorization, User user) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The alert methods additionally declare SQLException, which reaches the remote caller
		// unchanged since nothing here catches it.
		return smf.getAlertManager().getAlerts(user);	
	}

	public void setAlert(Authorization authorization, User user, String alertName, int value) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The alert value is an int tied to a user and an alert name.
		smf.getAlertManager().setAlert(user, alertName, value);			
	}
	
	public DbResultSet getDbAlerts(Authorization authorization) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Returns a DbResultSet rather than domain objects; getDbAlertsByName below uses the
		// overload that takes a name.
		return smf.getAlertManager().getDbAlerts();	
	}

	public DbResultSet getDbAlertsByName(Authorization authorization, String alertName) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getAlertManager().getDbAlerts(alertName);	
	}

	public void insertAlert(Authorization authorization, String alertName,
			int orders, String existsText, String zeroText,
			String checkExp, String url, String target) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// insertAlert and updateAlert forward the same seven fields in the same order, and
		// updateAlert and deleteAlert pick the alert by its name rather than by an object.
		smf.getAlertManager().insertAlert(alertName, orders, existsText, zeroText, checkExp, url, target);	
	}

	public void updateAlert(Authorization authorization, String alertName,
			int orders, String existsText, String zeroText,
			String checkExp, String url, String target) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().updateAlert(alertName, orders, existsText, zeroText, checkExp, url, target);		
	}

	public void deleteAlert(Authorization authorization, String alertName) throws UnauthorizedException, SQLException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getAlertManager().deleteAlert(alertName);		
	}

	//Broadcast
	
	public List getBroadcasts(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getBroadcastManager().getBroadcasts();	
	}
	
	public Broadcast getBroadcast(Authorization authorization, String id) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Broadcasts are fetched by a String id, unlike update and delete, which take a Broadcast
		// object.
		return smf.getBroadcastManager().getBroadcast(id);
	}

	public void insertBroadcast(Authorization authorization, User user, String broadcaseType,
			String broadcaseTitle, String broadcaseText, String url,
			String target, boolean isTop, boolean isUsed) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The new broadcast is given the User passed in; isTop and isUsed are forwarded as given.
		smf.getBroadcastManager().insertBroadcast(user, broadcaseType, broadcaseTitle, broadcaseText, url, target, isTop, isUsed);			
	}
	
	public void updateBroadcast(Authorization authorization, Broadcast broadcast,
			String broadcaseType, String broadcaseTitle, String broadcaseText, String url,
			String target, boolean isTop, boolean isUsed) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Every field must be supplied on each update; this method does not merge them with the
		// broadcast's existing values.
		smf.getBroadcastManager().updateBroadcast(broadcast, broadcaseType, broadcaseTitle, broadcaseText, url, target, isTop, isUsed);			
	}

	public void deleteBroadcast(Authorization authorization, Broadcast broadcast) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getBroadcastManager().deleteBroadcast(broadcast);			
	}

	//Layout
	
	public List getLayouts(Authorization authorization) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getLayoutManager().getLayouts();	
	}
	
	public Layout getLayout(Authorization authorization, String id) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getLayoutManager().getLayout(id);
	}
	
	public void insertLayout(Authorization authorization, String titleName, int startRow, int startCol,
			int rowSpan, int colSpan, String width, String height, String borderType, 
			String className, boolean isUsed, String setUrl) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Grid position and span are ints while width and height are strings; all twelve values
		// are forwarded unchanged and in order.
		smf.getLayoutManager().insertLayout(titleName, startRow, startCol, rowSpan, colSpan, width, height, borderType, 
				className, isUsed, setUrl);	
	}
	
	public void updateLayout(Authorization authorization, Layout layout,
			String titleName, int startRow, int startCol,
			int rowSpan, int colSpan, String width, String height, String borderType, 
			String className, boolean isUsed, String setUrl) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// As with updateBroadcast, all fields are resent with the Layout object rather than merged
		// here.
		smf.getLayoutManager().updateLayout(layout, titleName, startRow, startCol, rowSpan, colSpan, width, height, borderType, 
				className, isUsed, setUrl);			
	}

	public void deleteLayout(Authorization authorization, Layout layout) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getLayoutManager().deleteLayout(layout);			
	}
	
	//Message
	
	public Message createMessage(Authorization authorization, MessageModual modual,
			User fromUser, User toUser, String subject, String action, String text) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Takes an explicit module and sender; createSystemMessage below has neither and passes
		// only the recipient and text.
		return smf.getMessageManager().createMessage(modual, fromUser, toUser, subject, action, text);	
	}
	
	public Message createSystemMessage(Authorization authorization, User toUser, String subject, String action, String text) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().createSystemMessage(toUser, subject, action, text);	
	}

	public Message getMessage(Authorization authorization, User user,
			String messageId) throws MessageNotFoundException, UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The message is fetched by id together with the user; MessageNotFoundException passes
		// through.
		return smf.getMessageManager().getMessage(user, messageId);	
	}
	
	public void deleteMessage(Authorization authorization, User user, Message message) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		smf.getMessageManager().deleteMessage(user, message);			
	}

	public void deleteRecycledMessages(Authorization authorization, User user) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Needs only the user, unlike deleteMessage, which also names the message.
		smf.getMessageManager().deleteRecycledMessages(user);			
	}

	public void sendMessage(Authorization authorization, User user, Message message) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Creating and sending are separate calls: sendMessage is given a Message, such as one
		// returned from createMessage.
		smf.getMessageManager().sendMessage(user, message);			
	}
	
	public int getMessageCount(Authorization authorization, User user, MessageBox box,
			MessageModual modual, MessageRead read) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// The count is filtered by box, module and read state in the manager; getMessages below
		// takes the same filters except read state.
		return smf.getMessageManager().getMessageCount(user, box, modual, read);		
	}
	
	public List getMessages(Authorization authorization, User user, MessageBox box,
			MessageModual modual) throws UnauthorizedException {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		return smf.getMessageManager().getMessages(user, box, modual);		
	}
	
	public String getMessageFlag(Authorization authorization) {
		SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
		// Declares no checked exceptions and returns the message manager's flag string as is.
		return smf.getMessageManager().getMessageFlag();
	}
	
}
