/*
 * Identifies a system by its id and display name.
 */
package soja.sysmanager;

import java.io.Serializable;

/**
 * 系统信息
 */
public interface SystemInfo extends Serializable {
	String getSystemId();

	String getSystemName();
}
