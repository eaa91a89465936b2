/*
 * Extends SysManagerFactory so that each getter returns the matching Blank manager from this
 * package, giving a full set of managers that store nothing. Each call builds a new instance, and
 * because these managers hold no fields, separate instances behave the same.
 */
package soja.sysmanager.blank;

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
import soja.sysmanager.UserManager;
import soja.sysmanager.WorkRecordManager;

public class BlankSysManagerFactory extends SysManagerFactory {
	/**
	 * Fixed version id that Java serialization checks; changing it stops instances serialized with
	 * the old value from being read back.
	 */
	private static final long serialVersionUID = 4577497180550709600L;

	public AlertManager getAlertManager() {
		return new BlankAlertManager();
	}
	
	public BroadcastManager getBroadcastManager() {
		return new BlankBroadcastManager();
	}
	
	public LayoutManager getLayoutManager() {
		return new BlankLayoutManager();
	}
	
	public MenuManager getMenuManager() {
		return new BlankMenuManager();
	}
	
	public MessageManager getMessageManager() {
		return new BlankMessageManager();
	}
	
	public UserManager getUserManager() {
		return new BlankUserManager();
	}
	
	public OfficeManager getOfficeManager() {
		return new BlankOfficeManager();
	}
	
	public PermissionsManager getPermissionsManager() {
		return new BlankPermissionsManager();
	}
	
	public PropertiesManager getPropertiesManager() {
		return new BlankPropertiesManager();
	}
	
	public RoleManager getRoleManager() {
		return new BlankRoleManager();
	}
	
	public WorkRecordManager getWorkRecordManager() {
		return new BlankWorkRecordManager();
	}
}
