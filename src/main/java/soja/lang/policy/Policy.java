/*
 * Contract for a named policy that takes keys, optionally with an expiry Date, and returns a List
 * of trash keys.
 */
package soja.lang.policy;

import java.util.Date;
import java.util.List;

public interface Policy {
	public String getName();
	public void addKey(Object key);
	public void addKey(Object key, Date expire);
	public List getTrashKeys();	
}
