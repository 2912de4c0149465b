/*
 * Produces a key string of exactly 32 uppercase hex characters, the length that
 * Kisa_seed_cbc_Util's WithKey methods split into 16 two-character bytes. getUserKey formats
 * random bytes as hex and passes the result through getNanoString, which forces any string to a
 * length of 32.
 */
package com.zalvitia.dit_abookn;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Builds a 32-hex-digit key from 16 bytes of SecureRandom.
 */
public class Kisa_seed_cbc_User_Key_Maker {
    public static String getUserKey()
    {
        byte[] keybytes=new byte[16];
        new SecureRandom().nextBytes(keybytes);

        // BigInteger with signum 1 reads the bytes as a non-negative number, so a first byte of
        // 0x80 or above adds no minus sign. %032X left-pads with zeros, so leading zero bytes
        // still give 32 digits.
        String keystr=String.format("%032X", new BigInteger(1, keybytes));
        return getNanoString(keystr);
    }


    /**
     * The input must not be null. Lengths 6 to 31 are padded, 32 is returned as it is, longer
     * strings keep only their first 32 characters, and lengths 0 to 5 are replaced by a fixed
     * 32-character string. Example: a 40-character input returns its first 32 characters, while a
     * 3-character input loses its content entirely.
     */
    private static String getNanoString(String nstr)
    {
        String retStr="";

        // Each case appends a suffix of 32 minus the length. For example, 13 digits plus the
        // 19-character suffix gives 32. getUserKey always hands it 32 hex digits, kept as they are.
        switch (nstr.length() )
        {
            case 6: retStr=nstr+"A234567890B234567890123456"; break;
            case 7: retStr=nstr+"A234567890B23456789012345"; break;
            case 8: retStr=nstr+"A234567890B2345678901234"; break;
            case 9: retStr=nstr+"A234567890B234567890123"; break;
            case 10: retStr=nstr+"A234567890B23456789012"; break;
            case 11: retStr=nstr+"A234567890B2345678901"; break;
            case 12: retStr=nstr+"A234567890B234567890"; break;
            case 13: retStr=nstr+"A234567890B23456789"; break;
            case 14: retStr=nstr+"A234567890B2345678"; break;
            case 15: retStr=nstr+"A234567890B234567"; break;
            case 16: retStr=nstr+"A234567890B23456"; break;
            case 17: retStr=nstr+"A234567890B2345"; break;
            case 18: retStr=nstr+"A234567890B234"; break;
            case 19: retStr=nstr+"A234567890B23"; break;
            case 20: retStr=nstr+"A234567890B2"; break;
            case 21: retStr=nstr+"A234567890B"; break;
            case 22: retStr=nstr+"A234567890"; break;
            case 23: retStr=nstr+"A23456789"; break;
            case 24: retStr=nstr+"A2345678"; break;
            case 25: retStr=nstr+"A234567"; break;
            case 26: retStr=nstr+"A23456"; break;
            case 27: retStr=nstr+"A2345"; break;
            case 28: retStr=nstr+"A234"; break;
            case 29: retStr=nstr+"A23"; break;
            case 30: retStr=nstr+"A2"; break;
            case 31: retStr=nstr+"A"; break;
            case 32: retStr=nstr; break;
            default:
                if (nstr.length()>32)
                {
                    retStr=nstr.substring(0,32);
                } else
                {
                    retStr="12345678901234567890123456789012";
                }
                break;
        }
        return retStr;
    }
}
