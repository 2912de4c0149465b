/*
 * Encrypts and decrypts a byte range with SEED in CBC mode and PKCS#7 padding through Bouncy
 * Castle. The four public methods differ only in direction and in whether the caller supplies the
 * key, and each delegates to process. process builds a fresh cipher on every call, so no cipher
 * object is shared between calls or threads. The key and IV arrays are the only shared static
 * state.
 */
package com.zalvitia.dit_abookn;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 in CBC mode with PKCS#7 padding. The plain methods use the app's own key; all use the
 * same IV. Cipher text that does not decrypt (wrong length or padding) gives an empty array.
 */
public class Kisa_seed_cbc_dummy {

    /**
     * Default key for the two methods that take no key argument: 16 bytes, the SEED key size.
     */
    private static final byte[] KEY = {
            (byte) 0x07, (byte) 0x37, (byte) 0x36, (byte) 0xBE, (byte) 0x6E, (byte) 0xF7, (byte) 0x7C, (byte) 0xC3,
            (byte) 0x76, (byte) 0xD1, (byte) 0x1C, (byte) 0x32, (byte) 0xB2, (byte) 0x77, (byte) 0x8B, (byte) 0x2C};
    /**
     * One 16-byte IV, the SEED block size, is used for every call in both directions. Decryption
     * recovers the first block only if it uses the same IV that encryption used.
     */
    private static final byte[] IV = {
            (byte) 0x71, (byte) 0x0E, (byte) 0xB3, (byte) 0x5C, (byte) 0x29, (byte) 0xF4, (byte) 0x86, (byte) 0x4D,
            (byte) 0xE0, (byte) 0x1A, (byte) 0x97, (byte) 0x63, (byte) 0x3B, (byte) 0xC8, (byte) 0x05, (byte) 0xDE};

    public static byte[] SEED_CBC_Encrypt(byte[] data, int offset, int length) {
        return SEED_CBC_EncryptWithKey(data, offset, length, KEY);
    }

    public static byte[] SEED_CBC_Decrypt(byte[] data, int offset, int length) {
        return SEED_CBC_DecryptWithKey(data, offset, length, KEY);
    }

    public static byte[] SEED_CBC_EncryptWithKey(byte[] data, int offset, int length, byte[] key) {
        return process(true, data, offset, length, key);
    }

    public static byte[] SEED_CBC_DecryptWithKey(byte[] data, int offset, int length, byte[] key) {
        return process(false, data, offset, length, key);
    }

    /**
     * Runs one complete padded operation over data[offset, offset + length) and returns a new
     * array holding exactly the bytes produced.
     */
    private static byte[] process(boolean encrypt, byte[] data, int offset, int length, byte[] key) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), IV));
        // getOutputSize is an upper bound. On encryption it rounds up to a whole block: 20 bytes
        // give 32, and exactly 16 also give 32, because PKCS#7 always adds at least one byte. On
        // decryption the real count is smaller once the padding is removed.
        byte[] out = new byte[cipher.getOutputSize(length)];
        try {
            int n = cipher.processBytes(data, offset, length, out, 0);
            // processBytes may hold back the last block, so doFinal writes it. When decrypting,
            // doFinal also checks and strips the padding, and its count is added to n.
            n += cipher.doFinal(out, n);
            // out was sized for the worst case, so only its first n bytes are copied.
            byte[] ret = new byte[n];
            System.arraycopy(out, 0, ret, 0, n);
            return ret;
        } catch (CryptoException | DataLengthException e) {
            // Bad padding (InvalidCipherTextException, a CryptoException) or input that is not a
            // whole number of blocks (DataLengthException) returns an empty array instead of
            // throwing.
            return new byte[0];
        }
    }
}
