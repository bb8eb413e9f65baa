/*
 * Signs a UTF-8 string with SHA256withRSA, using a Base64-encoded PKCS8 RSA private key, and
 * returns the signature Base64-encoded on a single line.
 */
package com.jaltevia.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaUtils {

    // SHA256withRSA签名，私钥为Base64的PKCS8格式；无法签名时返回null
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Malformed Base64, a key that is not RSA PKCS8, or null content all end up here, so
            // every caller must handle a null signature.
            Logger.error("RsaUtils.sign:" + e.toString());
            return null;
        }
    }
}
