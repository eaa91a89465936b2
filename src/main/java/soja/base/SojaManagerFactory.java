/*
 * Keeps one manager per class in a map behind a singleton, creating each manager on first request
 * through its no-arg constructor. The factory remembers the ServletContext between initialized and
 * destroyed. Managers created while the application runs are therefore initialized at once, and
 * those created earlier are initialized when initialized is called. All three instance methods
 * synchronize on the singleton, so the map and the context change together.
 */
package soja.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 管理对象工厂: 每个类只生成一个管理对象; Web应用程序运行时生成的管理对象随即启动 (initialized)
 */
public class SojaManagerFactory {

	private static SojaManagerFactory instance = new SojaManagerFactory();

	private Map managers = new HashMap();

	private ServletContext servletContext = null;

	private SojaManagerFactory() {
	}

	public static SojaManagerFactory getInstance() {
		return instance;
	}

	public synchronized SojaManager getSojaManager(Class managerClass) {
		SojaManager manager = (SojaManager) managers.get(managerClass);
		if (manager == null) {
			try {
				manager = (SojaManager) managerClass.newInstance();
				managers.put(managerClass, manager);
				if (servletContext != null)
					manager.initialized(servletContext);
			} catch (Exception e) {
				// If construction or the cast fails, nothing is stored and null is returned, so a
				// later call tries again.
				SojaLog.log(SojaLevel.WARNING, "无法生成管理对象: " + managerClass.getName(), e);
			}
		}
		return manager;
	}

	/**
	 * 当Web应用程序初始化的时候: 启动已有的管理对象
	 */
	public synchronized void initialized(ServletContext servletContext) {
		this.servletContext = servletContext;
		for (Iterator it = managers.values().iterator(); it.hasNext();)
			((SojaManager) it.next()).initialized(servletContext);
	}

	/**
	 * 当Web应用程序停止的时候: 停止所有的管理对象
	 */
	public synchronized void destroyed(ServletContext servletContext) {
		this.servletContext = null;
		for (Iterator it = managers.values().iterator(); it.hasNext();)
			((SojaManager) it.next()).destroyed(servletContext);
	}
}
