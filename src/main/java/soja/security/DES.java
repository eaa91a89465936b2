/*
 * Encrypts and decrypts UTF-8 text with DES/ECB/PKCS5Padding, producing and reading lowercase
 * hexadecimal. setKey must be called first, because every call builds a fresh Cipher from the
 * stored key.
 */
package soja.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import soja.base.SojaEncrypt;

/**
 * DES 加密解密类 (DES/ECB/PKCS5Padding), 密文为十六进制
 */
public class DES implements SojaEncrypt {

	private String key = null;

	public DES() {
	}

	public String getName() {
		return "DES";
	}

	/**
	 * @param key 密钥, 取其 UTF-8 的前 8 个字节 (不足补 0)
	 */
	public void setKey(String key) {
		this.key = key;
	}

	private Cipher getCipher(int mode) throws Exception {
		byte[] keyBytes = new byte[8];
		// A null key fails here with NullPointerException. Bytes beyond the eighth are ignored.
		byte[] bytes = key.getBytes("UTF-8");
		System.arraycopy(bytes, 0, keyBytes, 0, Math.min(bytes.length, 8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		return cipher;
	}

	public String encrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < data.length; i++)
			lsb.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
		return lsb.toString();
	}

	public String decrypt(String text) throws Exception {
		// Each pair of hex characters becomes one byte, so a 32-character cipher text gives 16
		// bytes.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}
