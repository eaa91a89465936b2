/*
 * Contract for page layout records: list them, fetch one by id, add, change and delete. A layout
 * is placed by start row and column and by row and column spans, sized by width and height
 * strings, and carries a title, border type, class name, in-use flag and setup URL.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 页面布局管理器
 */
public interface LayoutManager {
	void deleteLayout(Layout layout) throws UnauthorizedException;

	Layout getLayout(String id) throws UnauthorizedException;

	List getLayouts() throws UnauthorizedException;

	void insertLayout(String titleName, int startRow, int startCol, int rowSpan, int colSpan, String width,
			String height, String borderType, String className, boolean isUsed, String setupUrl)
			throws UnauthorizedException;

	void updateLayout(Layout layout, String titleName, int startRow, int startCol, int rowSpan, int colSpan,
			String width, String height, String borderType, String className, boolean isUsed, String setupUrl)
			throws UnauthorizedException;
}
