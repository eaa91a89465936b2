/*
 * Wraps the flag code of a work record. The constructor is private, so instances come only from
 * SPECIAL or from parse, which maps null to null and trims the value. Compare flags by getValue.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.base.StringUtils;

/**
 * 工作记录的标志 (保存在 DfcWorkRecord.flag)
 */
public final class WorkRecordFlag implements Serializable {
	private static final long serialVersionUID = 7712925866416367390L;

	/**
	 * 特殊操作, 如系统管理
	 */
	public static final WorkRecordFlag SPECIAL = new WorkRecordFlag("S");

	private String value;

	private WorkRecordFlag(String value) {
		this.value = value;
	}

	public static WorkRecordFlag parse(String value) {
		return value == null ? null : new WorkRecordFlag(StringUtils.trim(value));
	}

	public String getValue() {
		return value;
	}
}
