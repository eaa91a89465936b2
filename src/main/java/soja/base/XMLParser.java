package soja.base;

import java.util.Date;
import java.util.Map;

/**
 * XML 配置文件分析器: 节点以 '.' 分隔的路径 (相对于根节点) 表示, 如 "log.level"
 */
public interface XMLParser {
	/**
	 * 读取并分析文件
	 */
	public void setFileName(String fileName) throws FileParserException;

	public Element getRootElement();

	/**
	 * @return 对应节点, 不存在时为 null
	 */
	public Element getElement(String name);

	/**
	 * @return 节点的值 (包括子节点的值), 不存在时为 null
	 */
	public String getProperty(String name);

	public String getAttributeValue(String name, String attribute);

	/**
	 * @return 子节点名称与值
	 */
	public Map getProperties(String name);

	/**
	 * @return 子节点的名称, 节点不存在时为 null
	 */
	public String[] getChildrenProperties(String name);

	/**
	 * @return 节点的属性名称与值
	 */
	public Map getAttributes(String name);

	/**
	 * 设置节点的值, 没有的节点自动生成
	 */
	public void setProperty(String name, String value);

	public void deleteProperty(String name);

	/**
	 * 保存到文件
	 */
	public void saveFile();

	/**
	 * @return 读取文件的时间
	 */
	public Date getBuildDate();
}
