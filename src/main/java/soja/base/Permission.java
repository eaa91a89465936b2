/*
 * Represents a permission as a basic level from 0 to 4, with display names in NAMES, plus an
 * optional special string. The string constructor parses the level and forces any unparsable or
 * out-of-range value to 0. The other constructor copies another Permission's level and attaches a
 * special string. hasAdvanced compares levels only, while equals also compares the special string.
 */
package soja.base;

import java.io.Serializable;

/**
 * 权限: 基本权限 (由低到高: 无权限, 只读, 数据, 数据库管理, 系统管理) 加上特殊权限
 */
public class Permission implements Serializable {

	private static final long serialVersionUID = -5410950826962394580L;

	private static final String[] NAMES = { "无权限", "只读", "数据", "数据库管理", "系统管理" };

	public static final Permission NONE_RIGHTS = new Permission("0");
	public static final Permission READ_RIGHTS = new Permission("1");
	public static final Permission DATA_RIGHTS = new Permission("2");
	public static final Permission DBA_RIGHTS = new Permission("3");
	public static final Permission SYSTEM_RIGHTS = new Permission("4");

	private int advanced; // 基本权限 0-4

	private String special; // 特殊权限

	/**
	 * @param advancedValue 基本权限的值 (保存在 "基本权限" 中), 不能识别的值为无权限
	 */
	public Permission(String advancedValue) {
		try {
			advanced = Integer.parseInt(StringUtils.trim(advancedValue));
		} catch (NumberFormatException e) {
			advanced = 0;
		}
		// null, "abc", "7" and "-1" all end up as 0, because parseInt(null) also throws
		// NumberFormatException.
		if (advanced < 0 || advanced >= NAMES.length) advanced = 0;
	}

	public Permission(Permission advanced, String special) {
		this.advanced = advanced.advanced;
		this.special = special;
	}

	/**
	 * 基本权限不低于 permission 的基本权限
	 */
	public boolean hasAdvanced(Permission permission) {
		return advanced >= permission.advanced;
	}

	public Permission getAdvanced() {
		// Returns a new Permission with the same level and no special string.
		return new Permission(getAdvancedValue());
	}

	public String getAdvancedValue() {
		return String.valueOf(advanced);
	}

	public String getAdvancedName() {
		return NAMES[advanced];
	}

	public String getSpecial() {
		return special;
	}

	public boolean equals(Object o) {
		return (o instanceof Permission) && ((Permission) o).advanced == advanced
				&& StringUtils.equals(((Permission) o).special, special);
	}

	/**
	 * Hashing on the level alone stays consistent with equals, since equal objects always share a
	 * level.
	 */
	public int hashCode() {
		return advanced;
	}
}
