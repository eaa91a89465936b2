/*
 * Declares a named tree node with a text value, string attributes and child nodes that can be
 * added by name or as an element, looked up by name, and removed singly or all together.
 */
package soja.base;

import java.util.List;
import java.util.Map;

/**
 * 内容项接口
 */
public interface Element {
	public boolean isRootElement();
	public Element addChild(String name);
	public void addChild(Element element);
	public void removeChild(Element element);
	public void removeChildren();
	public Element getChild(String name);
	public List getChildren();
	public String getValue();
	public void setText(String text);
	public String getName();
	public void setName(String name);
	public void setAttribute(String name, String value);
	public Map getAttributes();
}
