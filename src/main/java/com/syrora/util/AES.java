/*
 * Encrypts and decrypts strings with AES under a fixed built-in key, running Bouncy Castle's
 * BufferedBlockCipher straight over the AES engine with no chaining mode or IV. encrypt zero-pads
 * the UTF-8 bytes to whole 16-byte blocks and Base64-encodes the ciphertext; decrypt
 * Base64-decodes, decrypts, and trims the zero padding off the text.
 */
package com.syrora.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.params.KeyParameter;

public class AES {

    private static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

    private static final boolean ENCRYPT = true;
    private static final boolean DECRYPT = false;

    /**
     * Rounds dataLen up to a multiple of blockSize: with 16 and 20, 20/16 is 1 with remainder 4,
     * giving 32; exact multiples and 0 stay as they are.
     */
    private static int getPaddingLength(int blockSize, int dataLen) {
        int lenInt = dataLen / blockSize;
        return blockSize * (dataLen % blockSize > 0 ? (lenInt + 1) : lenInt);
    }

    public static String encrypt(String toEncryptedStr) throws Exception {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new AESEngine());
        cipher.init(ENCRYPT, new KeyParameter(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8)));

        int blockSize = cipher.getBlockSize();
        byte[] toEncryptedBuffer = toEncryptedStr.getBytes(StandardCharsets.UTF_8);
        // A new array is all zeros, so the bytes past the copied text become the padding; empty
        // input gives no blocks and an empty Base64 string.
        byte[] paddingBuffer = new byte[getPaddingLength(blockSize, toEncryptedBuffer.length)];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CipherOutputStream cos = new CipherOutputStream(baos, cipher);

        System.arraycopy(toEncryptedBuffer, 0, paddingBuffer, 0, toEncryptedBuffer.length);
        cos.write(paddingBuffer);
        cos.close();

        String result = "";
        try {
            result = Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String decrypt(String toDecryptedStr) throws IOException {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new AESEngine());
        cipher.init(DECRYPT, new KeyParameter(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8)));

        //base64解码
        byte[] toDecryptedByte =Base64.getDecoder().decode(toDecryptedStr);

        byte[] dest = new byte[toDecryptedByte.length];
        ByteArrayInputStream bis = new ByteArrayInputStream(toDecryptedByte);
        CipherInputStream cis = new CipherInputStream(bis, cipher);
        // The buffer is as long as the ciphertext, which is enough because each decrypted block is
        // the same size as its encrypted block.
        int ret = cis.read(dest);
        if (ret < 0) return null;
        int total = ret;
        while (total < dest.length && (ret = cis.read(dest, total, dest.length - total)) >= 0) total += ret;
        // trim drops the trailing zero bytes, and it also removes any real leading or trailing
        // whitespace or control characters of the plaintext.
        return new String(dest).trim();
    }

}
