/*
 * Encodes bytes into Base64 characters three input bytes at a time, padding with '=' when the
 * input length is not a multiple of three.
 */
package soja.tools;

/**
 * Base64 编码 (RFC 2045 的字母表, 不换行), 也用于 Android 端上传图片
 */
public final class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private Base64() {
	}

	public static char[] encode(byte[] data) {
		// Rounds up to whole four-character groups. Four bytes give (4+2)/3*4 = 8 chars, the last
		// two being '='. An empty array gives an empty result.
		char[] out = new char[(data.length + 2) / 3 * 4];
		for (int i = 0, j = 0; i < data.length; i += 3, j += 4) {
			int b = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xFF;
			out[j] = ALPHABET[(b >> 18) & 0x3F];
			out[j + 1] = ALPHABET[(b >> 12) & 0x3F];
			out[j + 2] = i + 1 < data.length ? ALPHABET[(b >> 6) & 0x3F] : '=';
			out[j + 3] = i + 2 < data.length ? ALPHABET[b & 0x3F] : '=';
		}
		return out;
	}
}
