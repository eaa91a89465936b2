/*
 * Mutable record of one page access: the time, the request URI and the URL. Each field stays null
 * until its setter is called. Online holds one of these as its trace.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * 在线用户最近访问的页面
 */
public class OnlineTrace implements Serializable {
	private static final long serialVersionUID = 1632861540960146771L;

	private Date time;
	private String uri;
	private String url;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
