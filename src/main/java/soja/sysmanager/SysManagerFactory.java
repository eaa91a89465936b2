/*
 * Abstract root of the manager set for one backend. getInstance builds a new configured factory
 * and binds it to the authorized system. Subclasses supply each manager, and getSystemInfo tells
 * those managers which system they act on.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.sysmanager.impl.UserManagerImpl;

/**
 * 系统管理的各管理器; 后台 (Blank, Xml ...) 由配置项 .config.className.sysManagerFactory 指定
 */
public abstract class SysManagerFactory implements Serializable {
	private static final long serialVersionUID = -1549305781634815302L;

	private SystemInfo systemInfo = null;

	/**
	 * 配置的后台的管理器, 当前系统为认证的系统
	 */
	public static SysManagerFactory getInstance(Authorization authorization) {
		SysManagerFactory factory = SysManagerConfig.getSysManagerFactory();
		// A null factory (no class configured) is returned as it is. A null authorization leaves
		// the factory unbound, so getSystemInfo falls back to the SystemInfoFactory.
		if (factory != null && authorization != null) {
			factory.systemInfo = authorization.getSystemInfo();
		}
		return factory;
	}

	/**
	 * 当前系统: 认证的系统, 没有认证时为 SystemInfoFactory 给出的系统
	 */
	public SystemInfo getSystemInfo() {
		// The fallback builds a new SystemInfoFactory and asks it again on every call, because an
		// unbound factory never stores the result.
		return systemInfo != null ? systemInfo : SysManagerConfig.getSystemInfoFactory().getSystemInfo();
	}

	public abstract AlertManager getAlertManager();

	public abstract BroadcastManager getBroadcastManager();

	public abstract LayoutManager getLayoutManager();

	public abstract MenuManager getMenuManager();

	public abstract MessageManager getMessageManager();

	public abstract OfficeManager getOfficeManager();

	public abstract PermissionsManager getPermissionsManager();

	public abstract PropertiesManager getPropertiesManager();

	public abstract RoleManager getRoleManager();

	public abstract WorkRecordManager getWorkRecordManager();

	/**
	 * 用户由配置的 UserExtractor, UserCreator 和 UserSystem 管理
	 */
	public UserManager getUserManager() {
		// Unlike the other manager getters this one is concrete. It builds a new UserManagerImpl
		// from this factory on each call.
		return new UserManagerImpl(this);
	}
}
