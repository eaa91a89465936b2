/*
 * Turns a string into decimal digits and back, using a per-character offset taken from the key.
 * The output is a three-digit random salt, then three digits for each input character, then a
 * three-digit checksum. decrypt checks the checksum before reversing the offsets and returns an
 * empty string on a mismatch.
 */
package soja.security;

import soja.base.RandomStrg;
import soja.base.SojaEncrypt;

/**
 * DS 加密解密类
 */
public class DS implements SojaEncrypt
{
	private String key = "DS_KEY_PLACEHOLDER";
	
	public DS(){
		
	}

	/* (non-Javadoc)
	 * @see soja.base.SojaEncrypt#getName()
	 */
	public String getName() {
		return "DS";
	}
	/* (non-Javadoc)
	 * @see soja.base.SojaEncrypt#setKey(java.lang.String)
	 */
	public void setKey(String pKey){
		key = pKey;
	}
	
	/**
	 * 加密 
	 */
	public String encrypt(String pStr) throws Exception {
		String dsEnStr;
		String dsAChar;
		if (pStr == null)
			return null;
		int diPassLen = key.length();
		int[] diPass = new int[diPassLen];
		int i = 0;
		for (i = 0; i < diPassLen; i++) {
			diPass[i] = (int) key.charAt(i);
		}
		int diKey;
		RandomStrg rstr = new RandomStrg();
		rstr.setCharset("0-9");
		rstr.setLength(3);
		dsEnStr = "711";
		try {
			rstr.generateRandomObject();
			dsEnStr = rstr.getRandom();
		} catch (Exception e) {
		}
		// A drawn "457" gives 457 % 300 = 157, stored as the prefix "157"; if drawing fails, "711"
		// yields 111.
		diKey = Integer.parseInt(dsEnStr) % 300;
		dsEnStr = "000" + String.valueOf(diKey);
		dsEnStr = dsEnStr.substring(dsEnStr.length() - 3);

		for (i = 0; i < pStr.length(); i++) {
			int j = (int) pStr.charAt(i);
			// The key index starts at one, so decrypt, whose counter starts at one after the
			// prefix, reads the same key character for each position.
			j += diPass[(i + 1) % diPassLen];

			if (j >= 256) {
				j -= 256;
			}
			j += diKey * 2;
			dsAChar = "000" + String.valueOf(j);
			dsAChar = dsAChar.substring(dsAChar.length() - 3);
			dsEnStr += dsAChar;
		}
		int i_Crc = 0;
		for (i = 0; i < dsEnStr.length(); i++) {
			// Weights cycle from 1 to 10 over the digit character codes, and only the last three
			// digits of the sum are kept.
			i_Crc += (i % 10 + 1) * (int) dsEnStr.charAt(i);
		}
		dsAChar = "000" + String.valueOf(i_Crc % 1000);
		dsAChar = dsAChar.substring(dsAChar.length() - 3);
		return dsEnStr + dsAChar;
	}

	/**
	 * 解密
	 **/
	public String decrypt(String pStr) throws Exception 
	{
		String dsDenStr;
		if (pStr == null)
			return null;
		dsDenStr = "";
		int diPassLen = key.length();
		int i_Crc = 0;
		for (int i = 0; i < pStr.length() - 3; i++) {
			i_Crc += (i % 10 + 1) * (int) pStr.charAt(i);
		}
		String ls_StringCrc = pStr.substring(pStr.length() - 3);
		int li_StringCrc = Integer.parseInt(ls_StringCrc);

		if (li_StringCrc != i_Crc % 1000)
			return "";
		int[] diPass = new int[diPassLen];

		for (int i = 0; i < diPassLen; i++) {
			diPass[i] = (int) key.charAt(i);
		}
		// The prefix is doubled here to match the diKey * 2 added to each character in encrypt.
		int diKey = Integer.parseInt(pStr.substring(0, 3)) * 2;
		for (int i = 1; i < pStr.length() / 3 - 1; i++) {
			int diStr = Integer.parseInt(pStr.substring(i * 3, i * 3 + 3));
			int j = diStr - diPass[i % diPassLen] - diKey;
			if (j < 0) {
				j += 256;
			}
			dsDenStr += (char) j;
		}
		return dsDenStr;
	}
}
