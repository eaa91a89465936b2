package soja.console;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import soja.base.DateUtils;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.XMLParser;

/**
 * Config , maintain config file in memory
 * 
 */
public class Config {

	/**
	 * get command note
	 * @return StringBuffer
	 */
	public StringBuffer note() {
		return new StringBuffer("manager config file");
	}
	
	/**
	 * usage for list method
	 * 
	 * @return String
	 */
	public String list() {
		return "list config info";
	}
 
	/**
	 * list config info
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer list(Map properties) {
		String lf = (String) properties.get("lf");
		if( lf == null ) lf = "\r\n";
		StringBuffer lsb = new StringBuffer();
		int i = 0;
		// XML parser
		Properties propXMLParser = SojaProperties.getXMLParserProperties();
		for( Enumeration enumXMLParser = propXMLParser.propertyNames(); enumXMLParser.hasMoreElements(); ) {
			String ls_XMLParserName = (String) enumXMLParser.nextElement();
			XMLParser l_XMLParser = (XMLParser) propXMLParser.get(ls_XMLParserName);
			lsb.append((++i) + ") type=XML, name=" + ls_XMLParserName + ", buildDate=" + DateUtils.formatDate(l_XMLParser.getBuildDate() ) + lf);
		}
		// Text parser 
		Properties propTextParser = SojaProperties.getTextParserProperties();
		for( Enumeration enumTextParser = propTextParser.propertyNames(); enumTextParser.hasMoreElements(); ) {
			String ls_TextParserName = (String) enumTextParser.nextElement();
			lsb.append((++i) + "), type=Text, name=" + ls_TextParserName + lf);
		}
		return lsb;
	}
	
	/**
	 * clear config info at memory
	 * 
	 * @param parameter Map
	 * @return StringBuffer
	 */
	public StringBuffer clear(Map parameter) {
		if( !Center.hasRights(parameter) )
			return new StringBuffer("please login at first!");
		SojaProperties.clear();
		return new StringBuffer("");
	}
	
	/**
	 * usage for clear method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer clear() {
		return new StringBuffer("clear config file in memory");
	}

	/**
	 * usage for show method
	 * 
	 * @return String
	 */
	public String show() {
		return "[property key] : show property value";
	}
	
	/**
	 * show property by property key
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer show(Map properties) {
		String ls_Param = (String) properties.get(Center.SOJA_CONSOLE_PARAMETER);
		StringBuffer lsb = new StringBuffer();
		if( StringUtils.isEmpty(ls_Param) ) {
			lsb.append("usage: show config " + show());
		} else if( !Center.hasRights(properties) ) {
			lsb.append("please login at first!");
		} else {
			lsb.append("the value of key '" + ls_Param + "': " + SojaProperties.getProperty(ls_Param));
		}
		return lsb;
	}
}
