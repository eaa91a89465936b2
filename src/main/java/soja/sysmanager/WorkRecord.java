/*
 * Read-only view of one logged operation: the user, the unit, the tag, the details, the flag and
 * the creation time.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条工作记录
 */
public interface WorkRecord extends Serializable {
	String getUserId();

	String getUserName();

	String getOfficeCode();

	String getOfficeName();

	String getTag();

	String getInfo();

	WorkRecordFlag getWorkRecordFlag();

	Date getBuildDate();
}
