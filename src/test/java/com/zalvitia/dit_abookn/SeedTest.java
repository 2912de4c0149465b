/*
 * Tests kisa's sencrypt/sdecrypt and the Kisa_seed_cbc_Util helpers. sencrypt and sdecrypt are
 * checked with kisa's own key, getEncryptCipherTextWithKey and getOriginalString2WithKey with a
 * generated user key, and the hex parsers and formatters with fixed inputs.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeedTest {

    /**
     * Mixes JSON punctuation, ASCII and Korean text, so the round trip also covers characters that
     * take several bytes each.
     */
    private static final String TEXT = "{\"strValue\":\"20231001\",\"REPORT\":\"현장실습 준비 중. Ready!\"}";

    @Test
    public void appKeyRoundTripsKoreanAndAsciiThroughUpperCaseHex() throws Exception {
        kisa k = new kisa();
        String cipher = k.sencrypt(TEXT);
        // Each match is 32 upper-case hex digits, which is 16 bytes, so the cipher text must be a
        // whole number of 16-byte groups.
        assertTrue(cipher.matches("([0-9A-F]{32})+"));
        assertNotEquals(TEXT, cipher);
        assertEquals(TEXT, k.sdecrypt(cipher));
    }

    @Test
    public void userKeyDecryptsOnlyWithTheSameKey() throws Exception {
        String key = Kisa_seed_cbc_User_Key_Maker.getUserKey();
        assertEquals(32, key.length());
        // No part of the key is a fixed pad: two keys differ in their last twelve digits too.
        assertNotEquals(key.substring(20), Kisa_seed_cbc_User_Key_Maker.getUserKey().substring(20));
        String cipher = Kisa_seed_cbc_Util.getEncryptCipherTextWithKey("hello seed", key);
        assertNotEquals(new kisa().sencrypt("hello seed"), cipher);
        assertEquals("hello seed", Kisa_seed_cbc_Util.getOriginalString2WithKey(cipher, key));
        // A different key only has to fail to give the plain text back; garbage and an empty
        // string both pass.
        assertNotEquals("hello seed",
                Kisa_seed_cbc_Util.getOriginalString2WithKey(cipher, "0123456789ABCDEF0123456789ABCDEF"));
    }

    @Test
    public void garbledCipherTextDecryptsToEmpty() throws Exception {
        kisa k = new kisa();
        String cipher = k.sencrypt(TEXT);
        // Cutting two hex digits breaks the 32-digit grouping, and "ZZZZ" is not hex; sdecrypt
        // must return "" for both rather than throw.
        assertEquals("", k.sdecrypt(cipher.substring(0, cipher.length() - 2)));
        assertEquals("", k.sdecrypt("ZZZZ"));
    }

    @Test
    public void hexRules() {
        assertEquals(0x0A, Kisa_seed_cbc_Util.getHex("A"));
        assertEquals(0, Kisa_seed_cbc_Util.getHex(""));
        // Lower-case digits are accepted; (byte) 0xAB is -85, so getHex's result must be that
        // signed value.
        assertEquals((byte) 0xAB, Kisa_seed_cbc_Util.getHex("ab"));
        // The non-hex 'G' must not throw; "G1" yields 1.
        assertEquals(0x01, Kisa_seed_cbc_Util.getHex("G1"));
        assertEquals("0A,FF", Kisa_seed_cbc_Util.getString(new byte[]{0x0A, -1}));
        assertArrayEquals(new byte[]{0x0A, -1}, Kisa_seed_cbc_Util.getBytes("0A,FF"));
        // An empty string gives one zero byte, not an empty array.
        assertArrayEquals(new byte[]{0}, Kisa_seed_cbc_Util.getBytes(""));
        // Digits are read in pairs, so the odd trailing '5' is dropped: "12" gives 0x12 and "34"
        // gives 0x34.
        assertArrayEquals(new byte[]{0x12, 0x34}, Kisa_seed_cbc_Util.getBytesWithString("12345"));
    }
}
