/*
 * Names the XML resource from which XmlMainMenu and XmlOffice read their menus and office
 * elements.
 */
package soja.sysmanager.xmlsupport;

public class XmlConfigFile 
{
	public static String getConfigFileName()
	{
		return "sys_support.xml";
	}
}
