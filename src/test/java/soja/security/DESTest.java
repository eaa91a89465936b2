/*
 * Encrypts a string with one key and expects that key to decrypt it back. A DES with a different
 * key must either throw, which counts as null, or return some other text.
 */
package soja.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DESTest {

	@Test
	public void decryptGivesBackTheTextWithTheSameKeyOnly() throws Exception {
		DES des = new DES();
		des.setKey("soja_dlpp_2024-01-31");
		String text = "userId=张三\tpassword=pw";
		String secret = des.encrypt(text);
		assertNotEquals(text, secret);
		assertEquals(text, des.decrypt(secret));
		DES other = new DES();
		other.setKey("2024-01-31");
		String decrypted;
		try {
			decrypted = other.decrypt(secret);
		} catch (Exception e) {
			decrypted = null;
		}
		assertNotEquals(text, decrypted);
	}
}
