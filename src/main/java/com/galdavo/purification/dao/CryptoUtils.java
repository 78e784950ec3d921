/*
 * Builds an RSA public key from X.509-encoded bytes and encrypts with it under RSA/ECB/NoPadding.
 * Checked security errors become unchecked ones: IllegalArgumentException for a bad key and
 * IllegalStateException for a failed encryption.
 */
package com.galdavo.purification.dao;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（与 Android 默认的 "RSA" 相同：ECB、无填充，同一明文得到同一密文）
 */
public class CryptoUtils {

    /**
     * der 为 X.509 编码的公钥
     */
    public static PublicKey getPublicKey(byte[] der) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] encrypt(PublicKey key, byte[] data) {
        try {
            // Without padding, the input cannot be longer than the key's modulus. A longer input
            // fails in doFinal and reaches the caller as IllegalStateException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
