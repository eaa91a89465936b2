/*
 * Immutable holder for one alert shown to a user: its name, text, link URL, link target and
 * whether to show it. The constructor fixes every value, and the getters only read them back.
 */
package soja.sysmanager.dbsupport;

import java.io.Serializable;

/**
 * 用户的一项警示: 已替换 @...@ 的正文与链接
 */
public class DbAlert implements Serializable {
	private static final long serialVersionUID = -2937781372407745916L;

	private String alertName;
	private String alertText;
	private String alertUrl;
	private String alertTarget;
	private boolean isShow;

	public DbAlert(String alertName, String alertText, String alertUrl, String alertTarget, boolean isShow) {
		this.alertName = alertName;
		this.alertText = alertText;
		this.alertUrl = alertUrl;
		this.alertTarget = alertTarget;
		this.isShow = isShow;
	}

	public String getAlertName() {
		return alertName;
	}

	public String getAlertText() {
		return alertText;
	}

	public String getAlertUrl() {
		return alertUrl;
	}

	public String getAlertTarget() {
		return alertTarget;
	}

	public boolean isShow() {
		return isShow;
	}
}
