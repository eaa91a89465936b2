/*
 * Implements WorkRecordManager without keeping records: createWorkRecord returns false, and
 * getWorkRecords returns a new empty list.
 */
package soja.sysmanager.blank;

import java.util.ArrayList;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecord;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;

public class BlankWorkRecordManager implements WorkRecordManager {
	
	public boolean createWorkRecord(SystemInfo systemInfo, User user, WorkRecordFlag flag, String tag, String info) 
			throws UnauthorizedException {
		return false;
	}
	
	/**
	 * An empty typed list for any tag and like filter, so callers can iterate without a null
	 * check.
	 */
	public List<WorkRecord> getWorkRecords(User user, String tag, String like)
			throws UnauthorizedException {
		return new ArrayList<>();
	}
}
