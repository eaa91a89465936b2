/*
 * Passes work record queries and creation straight to the wrapped WorkRecordManager, with no
 * rights check of its own, so any UnauthorizedException comes from the wrapped manager.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;

public class LocalWorkRecordManagerProxy implements WorkRecordManager {

	/**
	 * The manager every call is forwarded to.
	 */
	private WorkRecordManager WorkRecordManager;

	public LocalWorkRecordManagerProxy(
			WorkRecordManager WorkRecordManager, Authorization authorization) {
		this.WorkRecordManager = WorkRecordManager;
	}

	public List<WorkRecord> getWorkRecords(User user, String tag, String like)
			throws UnauthorizedException {
		return this.WorkRecordManager.getWorkRecords(user, tag, like);
	}

	public boolean createWorkRecord(SystemInfo systemInfo, User user,
			WorkRecordFlag flag, String tag, String info)
			throws UnauthorizedException {
		return this.WorkRecordManager.createWorkRecord(systemInfo, user, flag,
				tag, info);
	}
}
