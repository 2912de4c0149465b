package com.zalvitia.dit_abookn;

import java.io.UnsupportedEncodingException;

/**
 * The app's encryption of its server traffic: text to upper-case hex SEED cipher text and back.
 */
public class kisa {

    public String sencrypt(String plainText) throws UnsupportedEncodingException {
        return Kisa_seed_cbc_Util.getEncryptCipherText(plainText);
    }

    // Cipher text that does not decrypt gives "".
    public String sdecrypt(String cipherText) throws UnsupportedEncodingException {
        return Kisa_seed_cbc_Util.getOriginalString3(cipherText);
    }
}
