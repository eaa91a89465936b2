package soja.lang.policy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soja.base.DateUtils;

/**
 * <p>最少最近使用算法(Least Recently Used; LRU)</p>
 *
 * <p>淘汰最长时间没有被使用的关键字. 已过期的关键字优先被淘汰.</p>
 *
 * <p>Implements an LRU replacement policy. When a key is used, it is
 *   moved to the most-recently-used end of the list.</p>
 * <p>关键字存储在一个链表中，最长未使用关键字在链表尾部。</p>
 */
public class PolicyLRU implements Policy {

	// 将所有未放回的记录,按使用情况最近访问的记录放在开头 的,最老的数据在列表尾部
	public LinkedList keyLRUList = new LinkedList();

	// 关键字的期限
	public Map lm_Expire = new HashMap();

	/**
	 * 得到调度算法的名称
	 * @return
	 */
	public String getName() {
		return "LRU调度算法";
	}

	/**
	 * 添加一个关键字.
	 * @param key 关键字
	 */
	public void addKey(Object key) {	try{
		// 将key放置在列表的开头
		if( keyLRUList.contains(key)) {
			keyLRUList.remove(key);
		}
		// The head is the most recently used key and eviction takes the tail. The earlier remove
		// keeps each key in the list only once.
		keyLRUList.addFirst(key);
	}catch( Exception e) {}
	}

	/**
	 * 添加一个关键字, 并且规定过期
	 * @param key 关键字
	 * @param expire 过期时间
	 */
	public void addKey(Object key, Date expire) {
		// A later plain addKey for the same key keeps the expiry recorded here.
		addKey(key);

		// 同时记住过期时间
		lm_Expire.put(key, expire);
	}

	/**
	 * 结束这次存取并返回被清除的记录(最老未使用的数据)
	 * @return 返回被清除记录的关键字列表
	 */
	public List getTrashKeys() {
		// 将过期的记录清除
		List trashKeys = new ArrayList();
		// Expired keys take priority. If any have expired, all of them are evicted and the LRU
		// tail is kept.
		if( !lm_Expire.isEmpty()) {
			Iterator lit_Expire = lm_Expire.keySet().iterator();
			while( lit_Expire.hasNext()) {
				Object key = lit_Expire.next();
				// A key counts as expired once the current time is after its date.
				if( DateUtils.getTodayForUtilDate().after((Date)lm_Expire.get(key)) ) {
					trashKeys.add(key);
				}
			}
		}

		// 如果没有过期的记录, 则清除最老的记录
		if( trashKeys.isEmpty()) {
			// 返回列表尾部为过期的记录
			Object trashKey = keyLRUList.getLast();
			// getLast throws NoSuchElementException when the list is empty and nothing has
			// expired.
			trashKeys.add(trashKey);

			// 将key从列表尾部移除
			keyLRUList.removeLast();
			lm_Expire.remove(trashKey);
		}
		else {
			for (int i=0; i < trashKeys.size(); i++) {
				// 将key从列表及过期表中移除
				keyLRUList.remove(trashKeys.get(i));
				// Keys are collected first and removed only after iteration, so the map is not
				// changed while its key set is being iterated.
				lm_Expire.remove(trashKeys.get(i));
			}
		}

		return trashKeys;
	}
}
