/*
 * Accepts work-record calls for the XML-backed setup without storing anything: createWorkRecord
 * reports false, and getWorkRecords returns null rather than an empty list, so callers must check
 * for null before iterating.
 */
package soja.sysmanager.xmlsupport;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;

public class XmlWorkRecordManager implements WorkRecordManager {

	public boolean createWorkRecord(SystemInfo systemInfo, User fromUser, WorkRecordFlag flag,
			String data, String flagTag) throws UnauthorizedException {
		return false;
	}

	public List<WorkRecord> getWorkRecords(User user, String flagTag, String flagValue)
			throws UnauthorizedException {
		return null;
	}

}
