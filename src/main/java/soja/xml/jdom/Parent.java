package soja.xml.jdom;

/**
 * 可以含有 Content 的节点 (Element, Document)
 */
public interface Parent {
	public boolean removeContent(Content child);

	public Document getDocument();
}
