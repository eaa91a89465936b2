/*
 * Implements BroadcastManager as a stub: insert, update and delete do nothing, and both lookups
 * return null.
 */
package soja.sysmanager.xmlsupport;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Broadcast;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.User;

public class XmlBroadcastManager implements BroadcastManager
{
	public void deleteBroadcast(Broadcast broadcast) throws UnauthorizedException 
	{
	}

	/**
	 * Returns null for any id, and getBroadcasts returns null rather than an empty list.
	 */
	public Broadcast getBroadcast(String id) throws UnauthorizedException 
	{
		return null;
	}

	public List getBroadcasts() throws UnauthorizedException 
	{
		return null;
	}

	public void insertBroadcast(User user, String broadcaseType, String broadcaseTitle,
			String broadcaseText, String url, String target, boolean isTop, boolean isUsed)
			throws UnauthorizedException 
	{
	}

	public void updateBroadcast(Broadcast broadcast, String broadcaseType, String broadcaseTitle,
			String broadcaseText, String url, String target, boolean isTop, boolean isUsed)
			throws UnauthorizedException 
	{
	}
}
