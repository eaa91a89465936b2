/*
 * Contract for listing, reading, adding, changing and deleting broadcasts. Insert takes the
 * posting user plus type, title, text, link, link target and the top and in-use flags, while
 * update applies the same fields to an existing Broadcast.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 公告管理器
 */
public interface BroadcastManager {
	void deleteBroadcast(Broadcast broadcast) throws UnauthorizedException;

	Broadcast getBroadcast(String id) throws UnauthorizedException;

	List getBroadcasts() throws UnauthorizedException;

	void insertBroadcast(User user, String broadcaseType, String broadcaseTitle, String broadcaseText,
			String url, String target, boolean isTop, boolean isUsed) throws UnauthorizedException;

	void updateBroadcast(Broadcast broadcast, String broadcaseType, String broadcaseTitle,
			String broadcaseText, String url, String target, boolean isTop, boolean isUsed)
			throws UnauthorizedException;
}
