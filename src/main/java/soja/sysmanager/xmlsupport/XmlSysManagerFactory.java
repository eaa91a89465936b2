/*
 * Groups the XML-backed managers into one SysManagerFactory. Each manager is created once per
 * factory instance as the fields initialise, and each getter returns that same instance, so any
 * state a manager keeps is shared by all callers of this factory. The fields are protected, so a
 * subclass can assign a different manager. Passports built by XmlPassportFactory carry a null
 * factory, so this one is not reached through them.
 */
package soja.sysmanager.xmlsupport;

import soja.sysmanager.AlertManager;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.LayoutManager;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MessageManager;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.RoleManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.WorkRecordManager;

public class XmlSysManagerFactory extends SysManagerFactory {
	private static final long serialVersionUID = -3961486803950051813L;

	protected XmlPermissionsManager permissionManager = new XmlPermissionsManager();
	protected XmlOfficeManager officeManager = new XmlOfficeManager();
	protected XmlPropertiesManager propertiesManager = new XmlPropertiesManager();
	protected XmlMessageManager messageManager = new XmlMessageManager();
	protected XmlRoleManager roleManager = new XmlRoleManager();
	protected XmlMenuManager menuManager = new XmlMenuManager();
	protected XmlLayoutManager layoutManager = new XmlLayoutManager();
	protected XmlAlertManager alertManager = new XmlAlertManager();
	protected XmlBroadcastManager broadcastManager = new XmlBroadcastManager();
	protected XmlWorkRecordManager workRecordManager = new XmlWorkRecordManager();
	
	public AlertManager getAlertManager() {
		return alertManager;
	}

	public BroadcastManager getBroadcastManager() {
		return broadcastManager;
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	public MessageManager getMessageManager() {
		return messageManager;
	}

	/**
	 * This is the factory's own XmlOfficeManager; XmlUser creates separate instances, which behave
	 * the same because the manager keeps no fields.
	 */
	public OfficeManager getOfficeManager() {
		return officeManager;
	}

	/**
	 * The field is named permissionManager; its getUserRoles is the only lookup there that yields
	 * an empty collection instead of null.
	 */
	public PermissionsManager getPermissionsManager() {
		return permissionManager;
	}

	public PropertiesManager getPropertiesManager() {
		return propertiesManager;
	}

	public RoleManager getRoleManager() {
		return roleManager;
	}

	public WorkRecordManager getWorkRecordManager() {
		return workRecordManager;
	}

}
