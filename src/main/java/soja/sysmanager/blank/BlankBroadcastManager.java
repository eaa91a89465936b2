/*
 * Implements BroadcastManager with no storage: insert, update and delete do nothing, and both
 * lookups return null.
 */
package soja.sysmanager.blank;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Broadcast;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.User;

public class BlankBroadcastManager implements BroadcastManager {
	
	public void deleteBroadcast(Broadcast broadcast)
			throws UnauthorizedException {
	}
	
	/**
	 * Null for every id, including ids given earlier to insertBroadcast, because nothing is
	 * stored.
	 */
	public Broadcast getBroadcast(String id) throws UnauthorizedException {
		return null;
	}
	
	/**
	 * Null rather than an empty list, so a caller looping over the result must check for null
	 * first.
	 */
	public List getBroadcasts() throws UnauthorizedException {
		return null;
	}
	
	public void insertBroadcast(User user, String broadcaseType,
			String broadcaseTitle, String broadcaseText, String url,
			String target, boolean isTop, boolean isUsed)
			throws UnauthorizedException {
	}
	
	public void updateBroadcast(Broadcast broadcast, String broadcaseType,
			String broadcaseTitle, String broadcaseText, String url,
			String target, boolean isTop, boolean isUsed)
			throws UnauthorizedException {		
	}
}
