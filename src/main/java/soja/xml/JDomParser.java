/*
 * Loads an XML file into a JDOM document and reads, changes and saves values addressed by
 * dot-separated element paths from the root. setFileName must run first: it parses the file and
 * records the name and load time that saveFile and getBuildDate use later. Every path lookup goes
 * through find, which creates missing elements only for setProperty. Nodes handed out are wrapped
 * in JDomElement, which shares the underlying tree, so edits made through a wrapper show up in the
 * saved file.
 */
package soja.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import soja.base.Element;
import soja.base.FileParserException;
import soja.base.SojaLevel;
import soja.base.XMLParser;
import soja.log.InnerLoggerManager;

/**
 * 用 JDOM 分析 XML 配置文件 (SojaProperties 缺省的 XMLParser)
 */
public class JDomParser implements XMLParser {

	private String fileName = null;

	private Document document = null;

	private Date buildDate = null;

	public void setFileName(String fileName) throws FileParserException {
		try {
			// The name and build date are assigned only after a successful parse, so a failed load
			// leaves the earlier document, name and date in place.
			document = new SAXBuilder().build(new File(fileName));
		} catch (Exception e) {
			throw new FileParserException("无法分析XML文件: " + fileName + ", " + e.getMessage(), e);
		}
		this.fileName = fileName;
		buildDate = new Date();
	}

	public Element getRootElement() {
		return new JDomElement(document.getRootElement());
	}

	/**
	 * 按路径 (以 '.' 分隔) 找到节点, create 时生成没有的节点
	 */
	private org.jdom.Element find(String name, boolean create) {
		org.jdom.Element element = document.getRootElement();
		// A null or empty path means the root itself; for example, "db.url" walks root, then db,
		// then url.
		String[] ls_Names = name == null || name.length() == 0 ? new String[0] : name.split("\\.");
		// Without create, the loop stops at the first missing step and find returns null. With
		// create, each absent step is appended as a new child.
		for (int i = 0; i < ls_Names.length && element != null; i++) {
			// JDOM's getChild returns the first child with that name, so later siblings with the
			// same name cannot be reached by path.
			org.jdom.Element child = element.getChild(ls_Names[i]);
			if (child == null && create) {
				child = new org.jdom.Element(ls_Names[i]);
				element.addContent(child);
			}
			element = child;
		}
		return element;
	}

	public Element getElement(String name) {
		org.jdom.Element element = find(name, false);
		return element == null ? null : new JDomElement(element);
	}

	public String getProperty(String name) {
		org.jdom.Element element = find(name, false);
		// JDOM's getValue joins the text of the element and all of its descendants, not only its
		// direct text.
		return element == null ? null : element.getValue();
	}

	public String getAttributeValue(String name, String attribute) {
		org.jdom.Element element = find(name, false);
		return element == null ? null : element.getAttributeValue(attribute);
	}

	public Map getProperties(String name) {
		org.jdom.Element element = find(name, false);
		if (element == null) return null;
		// LinkedHashMap keeps children in document order; a repeated child name keeps its first
		// position but holds the last value.
		Map result = new LinkedHashMap();
		for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
			org.jdom.Element child = (org.jdom.Element) it.next();
			result.put(child.getName(), child.getValue());
		}
		return result;
	}

	public String[] getChildrenProperties(String name) {
		org.jdom.Element element = find(name, false);
		if (element == null) return null;
		List children = element.getChildren();
		String[] result = new String[children.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((org.jdom.Element) children.get(i)).getName();
		return result;
	}

	public Map getAttributes(String name) {
		org.jdom.Element element = find(name, false);
		return element == null ? null : new JDomElement(element).getAttributes();
	}

	public void setProperty(String name, String value) {
		// Because missing steps are created, the target always exists here. setText replaces its
		// content; for example, setting "a.b" under an empty root produces an a element containing
		// a b element with the value.
		find(name, true).setText(value);
	}

	public void deleteProperty(String name) {
		org.jdom.Element element = find(name, false);
		// The root cannot be detached, so an empty path, or one that resolves to the root, does
		// nothing.
		if (element != null && !element.isRootElement()) element.detach();
	}

	public void saveFile() {
		OutputStream out = null;
		try {
			// Overwrites the file that was loaded with pretty-printed XML. Failures are logged as
			// warnings rather than thrown, and the stream is closed whenever it was opened.
			out = new FileOutputStream(fileName);
			new XMLOutputter(Format.getPrettyFormat()).output(document, out);
		} catch (Exception e) {
			new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] 无法保存XML文件: " + fileName, e);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception ignored) {
				}
		}
	}

	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * soja 的 Element, 包装 JDOM 的节点
	 */
	static class JDomElement implements Element {

		private org.jdom.Element element;

		JDomElement(org.jdom.Element element) {
			this.element = element;
		}

		public boolean isRootElement() {
			return element.isRootElement();
		}

		public Element addChild(String name) {
			org.jdom.Element child = new org.jdom.Element(name);
			element.addContent(child);
			return new JDomElement(child);
		}

		public void addChild(Element child) {
			// The child is detached from its current parent first, because JDOM refuses to add
			// content that already has a parent. The cast means the child must be a JDomElement.
			element.addContent(((JDomElement) child).element.detach());
		}

		public void removeChild(Element child) {
			element.removeContent(((JDomElement) child).element);
		}

		public void removeChildren() {
			// With no argument, removeContent drops all content, text as well as child elements.
			element.removeContent();
		}

		public Element getChild(String name) {
			org.jdom.Element child = element.getChild(name);
			return child == null ? null : new JDomElement(child);
		}

		public List getChildren() {
			// Builds a new list of fresh wrappers, so adding to or removing from the list leaves
			// the tree unchanged.
			List result = new ArrayList();
			for (Iterator it = element.getChildren().iterator(); it.hasNext();)
				result.add(new JDomElement((org.jdom.Element) it.next()));
			return result;
		}

		public String getValue() {
			return element.getValue();
		}

		public void setText(String text) {
			element.setText(text);
		}

		public String getName() {
			return element.getName();
		}

		public void setName(String name) {
			element.setName(name);
		}

		public void setAttribute(String name, String value) {
			element.setAttribute(name, value);
		}

		public Map getAttributes() {
			Map result = new LinkedHashMap();
			for (Iterator it = element.getAttributes().iterator(); it.hasNext();) {
				Attribute attribute = (Attribute) it.next();
				result.put(attribute.getName(), attribute.getValue());
			}
			return result;
		}
	}
}
