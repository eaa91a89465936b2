/*
 * Base for nodes that can hang under a Parent. It keeps one parent link: setParent writes it, and
 * detach, getParentElement and getDocument read it. A clone starts with no parent. Equality is by
 * identity.
 */
package soja.xml.jdom;

import java.io.Serializable;

public abstract class Content implements Cloneable, Serializable {

	protected Parent parent;

	protected Content() {
		this.parent = null;
	}

	public Content detach() {
		if (parent != null)
			parent.removeContent(this);
		return this;
	}

	public Parent getParent() {
		return parent;
	}

	public Element getParentElement() {
		Parent parent = getParent();
		return (parent instanceof Element) ? (Element) parent : null;
	}

	protected Content setParent(Parent parent) {
		this.parent = parent;
		return this;
	}

	public Document getDocument() {
		return (parent == null) ? null : parent.getDocument();
	}

	public Object clone() {
		Content content;
		try {
			content = (Content) super.clone();
			// The copy starts unattached, so it can be added under another parent without sharing
			// the original's link.
			content.parent = null;
		} catch (CloneNotSupportedException e) {
			content = null;
		}
		return content;
	}

	public abstract String getValue();
	
	/**
	 * Identity only, so two nodes with the same content stay distinct keys in maps and sets.
	 */
	public final boolean equals(Object ob) {
		return ob == this;
	}

	public final int hashCode() {
		return super.hashCode();
	}

}
