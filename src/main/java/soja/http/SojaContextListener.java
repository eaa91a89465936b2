package soja.http;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import soja.base.SojaManagerFactory;
import soja.base.SojaProperties;
import soja.timer.SojaTimerManager;

/**
 * Web应用程序的启动和停止: 读取配置文件, 启动和停止 Soja 的管理对象 (定时器等)
 */
public class SojaContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		// read the settings from soja_init.properties and the config files under sojaHome
		SojaProperties.setProperties("propertiesFromFile=true");
		SojaManagerFactory.getInstance().initialized(event.getServletContext());
		SojaManagerFactory.getInstance().getSojaManager(SojaTimerManager.class);
	}

	public void contextDestroyed(ServletContextEvent event) {
		SojaManagerFactory.getInstance().destroyed(event.getServletContext());
	}
}
