/*
 * Encrypts and decrypts strings with an AES key held in the keystore named by
 * CryptoObjectHelper.KEYSTORE_NAME, under a caller-chosen alias. getKey creates that key the first
 * time an alias is used, so encryptString and decryptString must be given the same alias for a
 * value to round-trip. The login tests use the login name as the alias. Neither method throws: any
 * failure, including a missing key or bad input, comes back as an empty string.
 */
package com.melvalia.ess.util.fingerpoint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * 用 AndroidKeyStore 中按别名生成的 AES 密钥加解密字符串（指纹登录保存的密码），不需要指纹验证
 */
public class EncryptWithKeyStore {
    private static final String TRANSFORMATION = CryptoObjectHelper.TRANSFORMATION;
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still produce a
     * single instance.
     */
    private static EncryptWithKeyStore instance;

    public static synchronized EncryptWithKeyStore getInstance() {
        if (instance == null) {
            instance = new EncryptWithKeyStore();
        }
        return instance;
    }

    /**
     * 返回 Base64(IV + 密文)，失败时返回空串
     */
    public String encryptString(String text, String alias) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(alias));
            // The IV is read after init, where the cipher chose it. It is prepended to the
            // ciphertext so decryptString can recover it.
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            // Example: "pw1" is 3 bytes, and PKCS7 pads it to one 16-byte block. Adding the
            // 16-byte IV makes out 32 bytes, which Base64 encodes as 44 characters.
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密 encryptString 的结果，失败时返回空串
     */
    public String decryptString(String text, String alias) {
        try {
            byte[] in = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are taken as the IV and the rest as ciphertext. Input shorter
            // than 16 bytes, or a different key, throws and yields an empty string.
            cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private SecretKey getKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(CryptoObjectHelper.KEYSTORE_NAME);
        // A keystore must be loaded before it can be queried. A null parameter is used because
        // this keystore takes no password or stream.
        keyStore.load(null);
        if (!keyStore.isKeyEntry(alias)) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, CryptoObjectHelper.KEYSTORE_NAME);
            keyGen.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGen.generateKey();
        }
        // The password is null because these keys carry no per-entry password.
        return (SecretKey) keyStore.getKey(alias, null);
    }
}
