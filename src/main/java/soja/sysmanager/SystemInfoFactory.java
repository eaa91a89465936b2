/*
 * Supplies the current system; SysManagerFactory asks it when no authorization has bound one.
 */
package soja.sysmanager;

/**
 * 产生当前系统的信息
 */
public interface SystemInfoFactory {
	SystemInfo getSystemInfo();
}
