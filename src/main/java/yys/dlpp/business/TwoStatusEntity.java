/*
 * Data for one timeline row. StatusExpandAdapter reads completeTime to find a record ID after the
 * colon and uses isfinished to choose the done or to-do icon.
 */
package yys.dlpp.business;

/**
 * 状态时间轴的一个状态：显示内容、"状态码:记录ID"（无记录时为"暂无"）及是否已完成
 */
public class TwoStatusEntity {
	private String statusName;
	private String completeTime;
	private boolean isfinished;

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public boolean isIsfinished() {
		return isfinished;
	}

	public void setIsfinished(boolean isfinished) {
		this.isfinished = isfinished;
	}
}
