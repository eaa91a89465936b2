/*
 * Implements LayoutManager without keeping any layouts: insert, update and delete leave no trace,
 * and both getters return null.
 */
package soja.sysmanager.blank;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Layout;
import soja.sysmanager.LayoutManager;

public class BlankLayoutManager implements LayoutManager {
	
	public void deleteLayout(Layout layout) throws UnauthorizedException {
	}
	
	/**
	 * Null for any id, because insertLayout keeps nothing that could be found later.
	 */
	public Layout getLayout(String id) throws UnauthorizedException {
		return null;
	}
	
	/**
	 * Null, not an empty list, so callers must check for null before iterating.
	 */
	public List getLayouts() throws UnauthorizedException {
		return null;
	}
	
	public void insertLayout(String titleName, int startRow, int startCol, int rowSpan, int colSpan, String width, String height, 
			String borderType, String className, boolean isUsed, String setupUrl) throws UnauthorizedException {
	}
	
	public void updateLayout(Layout layout, String titleName, int startRow, int startCol, int rowSpan, int colSpan, String width, 
			String height, String borderType, String className, boolean isUsed, String setupUrl) throws UnauthorizedException {
	}
}
