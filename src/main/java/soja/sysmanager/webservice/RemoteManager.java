/*
 * Builds Burlap client proxies for the two remote service interfaces. The service URL is read from
 * SojaProperties each time a proxy is requested, so every getter call returns a new client.
 */
package soja.sysmanager.webservice;

import java.net.MalformedURLException;

import com.caucho.burlap.client.BurlapProxyFactory;

import soja.base.SojaProperties;

/**
 * 远程的系统管理服务 (Burlap 客户端): 服务的地址为配置项 soja.webservice.url
 */
public final class RemoteManager {
	public static final String URLKEY = "soja.webservice.url";

	private RemoteManager() {
	}

	public static SysManagerLogicalService getSysManagerService() {
		return (SysManagerLogicalService) create(SysManagerLogicalService.class);
	}

	public static LogicalPassportService getLogicalPassportService() {
		return (LogicalPassportService) create(LogicalPassportService.class);
	}

	private static Object create(Class api) {
		String url = SojaProperties.getProperty(URLKEY);
		try {
			// A malformed URL is rethrown as an unchecked IllegalStateException carrying the URL,
			// which is why the public getters declare no checked exception.
			return new BurlapProxyFactory().create(api, url);
		} catch (MalformedURLException e) {
			throw new IllegalStateException("系统管理服务的地址不正确: " + url, e);
		}
	}
}
