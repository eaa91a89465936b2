/*
 * Keeps the online sessions in a synchronized map. register replaces any entry that has the same
 * session id, unregister drops it, and destroyed empties the map.
 */
package soja.sysmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import soja.base.SojaManager;

/**
 * 在线用户 (按 session Id), 由 SojaManagerFactory 产生
 */
public class OnlineManager implements SojaManager {

	private Map<String, Online> onlines = Collections.synchronizedMap(new HashMap<String, Online>());

	public void register(String sessionId, Online online) {
		onlines.put(sessionId, online);
	}

	public void unregister(String sessionId) {
		onlines.remove(sessionId);
	}

	/**
	 * Returns the live map, not a copy. Iterating over it needs a synchronized block on the map
	 * itself, as Collections.synchronizedMap requires.
	 */
	public Map<String, Online> getOnlines() {
		return onlines;
	}

	public void initialized(ServletContext servletContext) {
	}

	public void destroyed(ServletContext servletContext) {
		onlines.clear();
	}
}
