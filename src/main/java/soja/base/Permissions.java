/*
 * Maps string ids to Permission objects in a Hashtable. Neither an id nor a permission may be
 * null, since Hashtable rejects both. Setting an id again replaces its entry, and an unknown id
 * gives null.
 */
package soja.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 一组权限, 按角色 (或菜单) ID 保存
 */
public class Permissions implements Serializable {

	private static final long serialVersionUID = 2968360311806398765L;

	private Hashtable permissions = new Hashtable();

	public Permissions() {
	}

	public Permission getPermission(String id) {
		return (Permission) permissions.get(id);
	}

	public void setPermission(String id, Permission permission) {
		permissions.put(id, permission);
	}

	public Enumeration getRoleIds() {
		return permissions.keys();
	}
}
