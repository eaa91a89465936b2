package soja.base;

/**
 * 树形视图中的一项, 以 "键.列名.属性" 提供属性值
 */
public interface TreeViewItem {
	public String getProperty(String name);
}
