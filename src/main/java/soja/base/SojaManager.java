/*
 * Lifecycle contract for objects started and stopped along with the web application, each call
 * receiving its ServletContext.
 */
package soja.base;

import javax.servlet.ServletContext;

/**
 * 随应用启动和关闭的管理对象
 */
public interface SojaManager {
	public void initialized(ServletContext servletContext);

	public void destroyed(ServletContext servletContext);
}
