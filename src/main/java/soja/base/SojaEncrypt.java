/*
 * Contract for a named, keyed string cipher: set the key, then encrypt or decrypt text.
 */
package soja.base;

public abstract interface SojaEncrypt {
	public abstract String getName();

	public abstract String encrypt(String text) throws Exception;

	public abstract String decrypt(String text) throws Exception;

	public abstract void setKey(String key);
}
