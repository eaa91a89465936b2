package soja.security;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	public MD5() {
	}

	/**
	 * @return text (UTF-8) 的 MD5 摘要, 32 位小写十六进制; text 为 null 时为 null
	 */
	public String hashCode(String text) {
		if (text == null) return null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer lsb = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				lsb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			return lsb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
