/*
 * Wraps the SEED CBC routines of Kisa_seed_cbc_dummy with text conversions. Encryption turns the
 * plaintext into bytes with the platform charset, encrypts them, and writes the result as
 * continuous uppercase hex, two digits per byte. Decryption parses that hex back into bytes,
 * decrypts them, and decodes the result as EUC-KR, UTF-8 or a named charset. The WithKey variants
 * take a 32-hex-digit key and pass it on as 16 bytes; the others pass no key.
 */
package com.zalvitia.dit_abookn;

import java.io.UnsupportedEncodingException;

public class Kisa_seed_cbc_Util {

	/**
	 * After EUC-KR decoding, the plaintext is read as comma-separated hex pairs and converted
	 * again. Example: decrypted text 41,42 becomes the bytes 0x41 and 0x42, then AB in an
	 * ASCII-compatible platform charset.
	 */
	public static String getOriginalString(String secure_cipherText) throws UnsupportedEncodingException {
		
		byte[] cipherText = getBytesWithString(secure_cipherText);
		byte[] origret = Kisa_seed_cbc_dummy.SEED_CBC_Decrypt(cipherText, 0, cipherText.length);
		
		String origStr2 = getString2(origret);
		byte[] b_tempbyte = getBytes(origStr2);
		return new String(b_tempbyte);
	}


	public static String getOriginalString2(String secure_cipherText) throws UnsupportedEncodingException {

		byte[] cipherText = getBytesWithString(secure_cipherText);
		byte[] origret = Kisa_seed_cbc_dummy.SEED_CBC_Decrypt(cipherText, 0, cipherText.length);

		return getString2(origret);
	}

	public static String getOriginalString3(String secure_cipherText) throws UnsupportedEncodingException {

		byte[] cipherText = getBytesWithString(secure_cipherText);
		byte[] origret = Kisa_seed_cbc_dummy.SEED_CBC_Decrypt(cipherText, 0, cipherText.length);

		return getString3(origret);
	}

	/**
	 * mykey needs at least 32 characters: characters 0-1 become key byte 0, 2-3 become byte 1, and
	 * so on, so 00112233... gives 0x00, 0x11, 0x22, 0x33. A shorter key throws from substring, and
	 * non-hex characters count as 0.
	 */
	public static String getOriginalString2WithKey(String secure_cipherText, String mykey) throws UnsupportedEncodingException {

		String[] keyw=new String[16];
		for (int i=0;i<16;i++)
		{
			keyw[i]=mykey.substring(i*2, i*2+2);
		}
		byte[] cipherText = getBytesWithString(secure_cipherText);
		byte[] origret = Kisa_seed_cbc_dummy.SEED_CBC_DecryptWithKey(cipherText, 0, cipherText.length,getBytesByStringArray(keyw));

		return getString2(origret);
	}

	/**
	 * Works like getOriginalString but decodes the final bytes with the named charset; an unknown
	 * name throws UnsupportedEncodingException.
	 */
	public static String getOriginalStringWithEncoding(String secure_cipherText, String encode) throws UnsupportedEncodingException {
		
		byte[] cipherText = getBytesWithString(secure_cipherText);
		byte[] origret = Kisa_seed_cbc_dummy.SEED_CBC_Decrypt(cipherText, 0, cipherText.length);
		
		String origStr2 = getString2(origret);
		byte[] b_tempbyte = getBytes(origStr2);
		return new String(b_tempbyte,encode);
	}
	

	/**
	 * Example: cipher bytes 0x0A and 0xF3 give 0AF3, the form that getOriginalString and its
	 * siblings parse back.
	 */
	public static String getEncryptCipherText(String S_plainText) throws UnsupportedEncodingException{
		byte[] plainText = getBytesByText(S_plainText);


		byte[] returnDataText = Kisa_seed_cbc_dummy.SEED_CBC_Encrypt(plainText, 0, plainText.length);
		
		return getStringWithString(returnDataText);
	}
	
	public static String getEncryptCipherTextWithKey(String S_plainText,String mykey) throws UnsupportedEncodingException{
		byte[] plainText = getBytesByText(S_plainText);

		String[] keyw=new String[16];
		for (int i=0;i<16;i++)
		{
			keyw[i]=mykey.substring(i*2, i*2+2);
		}

		byte[] returnDataText = Kisa_seed_cbc_dummy.SEED_CBC_EncryptWithKey(plainText, 0, plainText.length,getBytesByStringArray(keyw));

		return getStringWithString(returnDataText);
	}

	public static byte[] getBytesByText(String S_plainText) throws UnsupportedEncodingException{
        return S_plainText.getBytes();
	}

	/**
	 * Joins bytes as comma-separated hex; for example, 0x41 and 0x0F give 41,0F, and getBytes
	 * reverses this. An empty array gives an empty string.
	 */
	public static String getString(byte[] a)
	{
		String stra="";
		for (int i=0;i<a.length;i++)
		{
			stra+=toHex(a[i]);
			if (i<a.length-1)stra+=",";
		}
		return stra;
	}
	

	
	/**
	 * Each byte goes through toHex and getHex, which return the same byte, so only the EUC-KR
	 * decoding changes anything.
	 */
	public static String getString2(byte[] decrypted) throws UnsupportedEncodingException {

		byte[] copy = new byte[decrypted.length];
		for (int i = 0; i < decrypted.length; i++) {
			copy[i] = getHex(toHex(decrypted[i]));
		}
		return new String(copy,"euc-kr");
	}

	public static String getString3(byte[] decrypted) throws UnsupportedEncodingException {

		byte[] copy = new byte[decrypted.length];
		for (int i = 0; i < decrypted.length; i++) {
			copy[i] = getHex(toHex(decrypted[i]));
		}
		return new String(copy,"UTF-8");
	}
	
	
	
	public static String getStringWithString(byte[] a)
	{
		StringBuilder tmpStr = new StringBuilder();
		for (int i=0;i<a.length;i++)
		{
			tmpStr.append(toHex(a[i]));
		}
		return tmpStr.toString();
	}
	
	/**
	 * Uses only the low eight bits, so a negative byte prints as unsigned. Example: (byte) 0xA3 is
	 * -93 as an int; (x >> 4) & 0xf is 10 and x & 0xf is 3, giving A3.
	 */
	public static String toHex(int x){
		char[] c = new char[2];
		c[0] = toHexNibble((x >> 4) & 0xf);
		c[1] = toHexNibble(x & 0xf);
		return new String(c);
	}
	
	/**
	 * Pieces are trimmed, and a single digit gets a leading zero, so "41, 4" gives 0x41 and 0x04.
	 */
	public static byte[] getBytes(String a)
	{
		String[] b=a.split(",");
		int i;
		byte[] c=new byte[b.length];
		for (i=0;i<b.length;i++)
		{
			c[i]=getHex(b[i]);
		}

		return c;
	}
	
	public static byte[] getBytesByStringArray(String[] a)
	{
		int i;
		byte[] c=new byte[a.length];
		for (i=0;i<a.length;i++)
		{
			c[i]=getHex(a[i]);
		}

		return c;
	}
	
	/**
	 * Reads two hex digits per byte, and an odd last character is dropped. Input shorter than two
	 * characters throws, because c[0] and substring(0,2) are always used.
	 */
	public static byte[] getBytesWithString(String a)
	{
		int i;
		byte[] c=new byte[a.length()/2];
		c[0]=getHex(a.substring(0,2));
		for (i=1;i<a.length()/2;i++)
		{
			c[i]=getHex(a.substring(i*2,i*2+2));
		}

		return c;
	}

	  /**
	   * Only the first two characters after trimming count. Empty input becomes 00 and a single
	   * digit gets a leading zero, so a gives 0x0A; upper-casing lets lowercase through, and G1
	   * gives 0x01 because non-hex characters count as 0.
	   */
	  public static byte getHex(String hex) {
		hex = hex.trim();
		if (hex.length() == 0) {
			hex = "00";
		} else if (hex.length() == 1) {
			hex = "0" + hex;
		}

		hex = hex.toUpperCase();

		return (byte)((getHexNibble(hex.charAt(0)) << 4) + (getHexNibble(hex.charAt(1))));
	}
	 
	/**
	 * Expects uppercase; any other character, lowercase included, counts as 0.
	 */
	public static byte getHexNibble(char c) {
		if (c >= '0' && c <= '9') {
			return (byte)(c - '0');
		} else if (c >= 'A' && c <= 'F') {
			return (byte)(c - 'A' + 10);
		}
		return 0;
	}
	
	/**
	 * Values outside 0 to 15 give 0, though toHex always masks its input to that range.
	 */
	public static char toHexNibble(int x) {
		char c;

		if (x >= 0 && x <= 9) {
			c = (char)(x + '0');
		} else if (x >= 10 && x <= 15) {
			c = (char)(x + 'A' - 10);
		} else {
			c = '0';
		}
		return c;
	}
}
