/*
 * Reads the system id and name from the systemInfo.systemId and systemInfo.systemName properties
 * of the XML config file and wraps them in a SystemInfoImpl. When the file does not exist, both
 * stay empty strings rather than null. A new object is built on each call.
 */
package soja.sysmanager.xmlsupport;

import soja.base.SojaProperties;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.SystemInfoFactory;
import soja.sysmanager.impl.SystemInfoImpl;

public class XmlSystemInfoFactory implements SystemInfoFactory {

	public SystemInfo getSystemInfo(){
		String configFile = XmlConfigFile.getConfigFileName();
		String systemId = "";
		String systemName = "";
		if(SojaProperties.getFileExists(configFile)){			//检查配置文件是否存在，根据配置文件信息返回SystemInfo信息
			systemId = SojaProperties.getFileProperty(configFile, "systemInfo.systemId");
			systemName = SojaProperties.getFileProperty(configFile, "systemInfo.systemName");
		}
		SystemInfo systemInfo = new SystemInfoImpl(systemId, systemName);
		return systemInfo;
	}
}
