/*
 * Holds a system id and its display name, both set once by the constructor; with no setters, the
 * getters always return those values.
 */
package soja.sysmanager.impl;

import soja.sysmanager.SystemInfo;

public class SystemInfoImpl implements SystemInfo {
	private static final long serialVersionUID = -6474011470212914531L;

	private String systemId;
	private String systemName;

	public SystemInfoImpl(String systemId, String systemName) {
		this.systemId = systemId;
		this.systemName = systemName;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getSystemName() {
		return systemName;
	}
}
