/*
 * Contract for a role: its id, plus set, which replaces the name, note and order in one call.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.base.UnauthorizedException;

/**
 * 用户组（角色）
 */
public interface Role extends Serializable {
	String getRoleId();

	/**
	 * 设定角色的名称、说明和序号
	 */
	void set(String roleName, String roleNote, String orderId) throws UnauthorizedException;
}
