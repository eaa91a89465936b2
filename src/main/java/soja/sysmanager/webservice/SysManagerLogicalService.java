/*
 * Remote contract for role, menu and message administration; it extends the passport service, so
 * one endpoint also issues passports. Each operation takes the caller's Authorization first, and
 * every one except getMessageFlag declares UnauthorizedException. getRole, deleteRole, getMenu,
 * getMainMenu and getMessage also declare a matching not-found exception, and createRole reports
 * an id already in use. Collections come back as untyped java.util.List values whose element types
 * the interface does not state.
 */
package soja.sysmanager.webservice;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.User;

/**
 * 远程的系统管理服务: 每个方法的第一个参数为认证, 方法名不重载 (Burlap)
 */
public interface SysManagerLogicalService extends LogicalPassportService {

	// --- Role -----

	Role getRole(Authorization authorization, String roleId) throws RoleNotFoundException, UnauthorizedException;

	/**
	 * Takes the new id together with name, note and order id; RoleAlreadyExistsException reports
	 * that the id is taken.
	 */
	Role createRole(Authorization authorization, String roleId, String roleName, String roleNote, String orderId)
			throws RoleAlreadyExistsException, UnauthorizedException;

	boolean deleteRole(Authorization authorization, String roleId) throws RoleNotFoundException, UnauthorizedException;

	List getRolesByUser(Authorization authorization, User user) throws UnauthorizedException;

	List getRoles(Authorization authorization) throws UnauthorizedException;

	/**
	 * RemoteRoleProxy.set calls this, passing the wrapped role object itself rather than its id.
	 */
	void setRole(Authorization authorization, Role role, String roleName, String roleNote, String orderId)
			throws UnauthorizedException;

	// --- Menu -----

	List getMenus(Authorization authorization, Role role) throws UnauthorizedException;

	Menu getMenu(Authorization authorization, String menuId) throws UnauthorizedException, MenuNotFoundException;

	Menu getMainMenu(Authorization authorization) throws UnauthorizedException, MenuNotFoundException;

	/**
	 * The parent is named by id here and in setMenu, while deleteMenu, moveMenuTo, getParentMenu
	 * and getSubMenus take Menu objects.
	 */
	Menu createMenu(Authorization authorization, String menuId, String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException;

	boolean deleteMenu(Authorization authorization, Menu menu) throws UnauthorizedException;

	boolean moveMenuTo(Authorization authorization, Menu menu, Menu parent) throws UnauthorizedException;

	List getMenuRoles(Authorization authorization, Menu menu) throws UnauthorizedException;

	/**
	 * Roles are assigned as an array of role ids, while getMenuRoles returns a List.
	 */
	boolean setRoles(Authorization authorization, Menu menu, String[] roleIds) throws UnauthorizedException;

	Menu getParentMenu(Authorization authorization, Menu menu) throws UnauthorizedException;

	void setMenu(Authorization authorization, Menu menu, String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp, Permission permission) throws UnauthorizedException;

	List getSubMenus(Authorization authorization, Menu menu) throws UnauthorizedException;

	/**
	 * Among the menu listings, this one alone takes neither a menu nor a role argument.
	 */
	List getAllSubMenus(Authorization authorization) throws UnauthorizedException;

	// --- Message -----

	Message createMessage(Authorization authorization, MessageModual modual, User fromUser, User toUser,
			String subject, String action, String text) throws UnauthorizedException;

	/**
	 * Unlike createMessage, it takes no modual and no sender.
	 */
	Message createSystemMessage(Authorization authorization, User toUser, String subject, String action, String text)
			throws UnauthorizedException;

	/**
	 * The message id is looked up together with a user, as deleteMessage and sendMessage also take
	 * the user.
	 */
	Message getMessage(Authorization authorization, User user, String messageId)
			throws MessageNotFoundException, UnauthorizedException;

	void deleteMessage(Authorization authorization, User user, Message message) throws UnauthorizedException;

	void deleteRecycledMessages(Authorization authorization, User user) throws UnauthorizedException;

	void sendMessage(Authorization authorization, User user, Message message) throws UnauthorizedException;

	/**
	 * Counts by box, modual and read state, whereas getMessages filters by box and modual only.
	 */
	int getMessageCount(Authorization authorization, User user, MessageBox box, MessageModual modual, MessageRead read)
			throws UnauthorizedException;

	List getMessages(Authorization authorization, User user, MessageBox box, MessageModual modual)
			throws UnauthorizedException;

	/**
	 * The only operation here that declares no checked exception.
	 */
	String getMessageFlag(Authorization authorization);
}
