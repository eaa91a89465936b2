/*
 * Mutable record of one logged-in session: client IP, session id, user, last active time and the
 * most recent page trace. Every field starts as null and is filled only through its setter.
 * OnlineManager keeps these records keyed by session id.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * 在线用户
 */
public class Online implements Serializable {
	private static final long serialVersionUID = -4437406733106787126L;

	private String ip;
	private String sessionId;
	private User user;
	private Date activeTime;
	private OnlineTrace trace;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(Date activeTime) {
		this.activeTime = activeTime;
	}

	public OnlineTrace getTrace() {
		return trace;
	}

	public void setTrace(OnlineTrace trace) {
		this.trace = trace;
	}
}
