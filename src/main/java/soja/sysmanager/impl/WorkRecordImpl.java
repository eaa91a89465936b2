/*
 * Mutable record of one work entry: the acting user, the office, a tag, free text, a
 * WorkRecordFlag and the build date. With no constructor arguments, every field starts as null and
 * is filled only through its setter. Nothing checks a field or derives it from another, so a
 * reader gets back exactly what was last set.
 */
package soja.sysmanager.impl;

import java.util.Date;

import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;

public class WorkRecordImpl implements WorkRecord {
	private static final long serialVersionUID = 3342575317710281590L;

	private String userId;
	private String userName;
	private String officeCode;
	private String officeName;
	private String tag;
	private String info;
	private WorkRecordFlag workRecordFlag;
	private Date buildDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOfficeCode() {
		return officeCode;
	}

	public void setOfficeCode(String officeCode) {
		this.officeCode = officeCode;
	}

	public String getOfficeName() {
		return officeName;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public WorkRecordFlag getWorkRecordFlag() {
		return workRecordFlag;
	}

	public void setWorkRecordFlag(WorkRecordFlag workRecordFlag) {
		this.workRecordFlag = workRecordFlag;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * Stores the Date reference as given, and getBuildDate returns that same object, so changing
	 * it afterwards changes the record.
	 */
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
}
