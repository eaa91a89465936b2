package soja.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理对象工厂: 每个类只生成一个管理对象
 */
public class SojaManagerFactory {

	private static SojaManagerFactory instance = new SojaManagerFactory();

	private Map managers = new HashMap();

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
			} catch (Exception e) {
				SojaLog.log(SojaLevel.WARNING, "无法生成管理对象: " + managerClass.getName(), e);
			}
		}
		return manager;
	}
}
