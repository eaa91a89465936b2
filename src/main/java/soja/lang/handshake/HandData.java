/*
 * One named entry of a handshake: the value a provider offers, or the property a receiver wants
 * set.
 */
package soja.lang.handshake;

/**
 * 连结的一项: 值, 以及接收它的属性名称
 */
public class HandData {
	private Object value;
	/**
	 * Null on provider-side entries; HandShake skips receiver entries whose property is null.
	 */
	private String property;

	public HandData(Object value, String property) {
		this.value = value;
		this.property = property;
	}

	/**
	 * Provider-side form, with only a value.
	 */
	public HandData(Object value) {
		this(value, null);
	}

	public Object getValue() {
		return value;
	}

	public String getProperty() {
		return property;
	}
}
