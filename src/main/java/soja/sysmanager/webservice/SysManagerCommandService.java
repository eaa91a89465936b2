package soja.sysmanager.webservice;

/**
 * 文本命令的管理接口: 参数为 "key=value,key=value", 结果为 "S|F:编号:信息"
 */
public interface SysManagerCommandService {
	String doEvent(String authorizationKey, String command, String parameter);
}
