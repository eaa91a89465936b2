/*
 * Creates the system managers for the system-database setup. Alert, menu, message, office,
 * permissions, role and work-record managers are database-backed and receive this factory.
 * Broadcast, layout and properties managers are blank implementations. Every getter builds a new
 * instance on each call, and none is cached.
 */
package soja.sysmanager.dbsupport;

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
import soja.sysmanager.blank.BlankBroadcastManager;
import soja.sysmanager.blank.BlankLayoutManager;
import soja.sysmanager.blank.BlankPropertiesManager;

/**
 * 系统数据库 (DbResource.createSysDbConnection, 表见 sysmanager.sql) 中的系统管理; 用户由
 * UserManagerImpl 及配置的 DbUserExtractor, DbUserCreator, DbUserSystem 管理. 没有数据库实现的为空的管理器
 */
public class DbSysManagerFactory extends SysManagerFactory {
	private static final long serialVersionUID = 2170474531630905522L;

	public AlertManager getAlertManager() {
		// Database-backed managers take this factory so they can read the system id.
		return new DbAlertManager(this);
	}

	public BroadcastManager getBroadcastManager() {
		// This manager has no database version here, so a blank one is returned.
		return new BlankBroadcastManager();
	}

	public LayoutManager getLayoutManager() {
		return new BlankLayoutManager();
	}

	public MenuManager getMenuManager() {
		return new DbMenuManager(this);
	}

	public MessageManager getMessageManager() {
		return new DbMessageManager(this);
	}

	public OfficeManager getOfficeManager() {
		return new DbOfficeManager(this);
	}

	public PermissionsManager getPermissionsManager() {
		return new DbPermissionsManager(this);
	}

	public PropertiesManager getPropertiesManager() {
		return new BlankPropertiesManager();
	}

	public RoleManager getRoleManager() {
		return new DbRoleManager(this);
	}

	public WorkRecordManager getWorkRecordManager() {
		return new DbWorkRecordManager(this);
	}
}
