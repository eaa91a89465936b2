package soja.xml.jdom;

/**
 * XML 文档: 最上层的 Parent
 */
public abstract class Document implements Parent {
}
