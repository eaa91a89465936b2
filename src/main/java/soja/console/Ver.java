package soja.console;

import java.util.Map;

import soja.base.SojaVersion;

public class Ver {
	
	/**
	 * get command note
	 * @return StringBuffer
	 */
	public StringBuffer note() {
		return new StringBuffer("manager version");
	}

	/**
	 * usage for show method
	 * @return StringBuffer
	 */
	public StringBuffer show() {
		StringBuffer lsb = new StringBuffer("show version information");
		return lsb;
	}
 
	/** 
	 * show soja version
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer show(Map properties) {
		String lf = Center.getLf(properties);
		StringBuffer lsb = new StringBuffer();
		lsb.append("Version: " + SojaVersion.getVersion()  + lf);
		return lsb;
	}
}
