/*
 * Contract for writing a work record for a user in a system and for reading that user's records
 * back.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 工作记录 (操作日志) 管理器
 */
public interface WorkRecordManager {
	boolean createWorkRecord(SystemInfo systemInfo, User user, WorkRecordFlag flag, String tag, String info)
			throws UnauthorizedException;

	/**
	 * 用户的工作记录, 可按标签和信息内容 (like) 过滤
	 */
	List<WorkRecord> getWorkRecords(User user, String tag, String like) throws UnauthorizedException;
}
