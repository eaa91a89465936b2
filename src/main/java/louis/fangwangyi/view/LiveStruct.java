/*
 * Holds one top-menu entry as two public, mutable strings: an identifier and the text shown for
 * it.
 */
package louis.fangwangyi.view;

/**
 * 顶部菜单项：id 为菜单标识，catName 为显示的文字
 */
public class LiveStruct {
	public String id;
	public String catName;

	public LiveStruct(String id, String catName) {
		this.id = id;
		this.catName = catName;
	}
}
