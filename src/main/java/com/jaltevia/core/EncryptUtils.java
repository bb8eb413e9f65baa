/*
 * Encrypts a string with AES in a single call, returning the raw cipher bytes.
 */
package com.jaltevia.core;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * ECB with PKCS5 padding uses no IV, so equal content under the same key always gives equal
     * bytes, and the output is the input length rounded up to the next 16-byte block.
     */
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    // AES加密，密钥为清单中的加密key设置
    public static byte[] encrypt(String content, String charset) throws Exception {
        // The key bytes are the UTF-8 bytes of the configured key, which must be 16, 24 or 32
        // bytes long or init throws; an unknown charset name also throws.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(DeviceInfo.getEncryptKey().getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(content.getBytes(charset));
    }
}
