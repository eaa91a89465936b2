package soja.xml.jdom;

/**
 * XML 元素节点: 既是 Content, 又可以含有 Content
 */
public abstract class Element extends Content implements Parent {

	private static final long serialVersionUID = -5239542962216302437L;
}
