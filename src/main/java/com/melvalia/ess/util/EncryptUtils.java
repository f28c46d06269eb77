/*
 * Encrypts and decrypts local strings with AES-CBC. Each encryption draws a random 16-byte IV,
 * puts it before the ciphertext and Base64-encodes both. Decryption splits that same layout apart.
 */
package com.melvalia.ess.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 令牌等本地数据的 AES 加解密：应用自己的固定密钥，结果为 Base64 文本（随机 IV 在密文前）
 */
public class EncryptUtils {
    private static final byte[] KEY = "ess-local-aes-k1".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String aesEncrypt(String content) throws Exception {
        // A fresh IV per call makes equal inputs encrypt to different strings.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        // Padding fills to the next 16-byte block: a 5-byte input gives 16 cipher bytes, 32 with
        // the IV, and 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String content) throws Exception {
        byte[] in = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 decoded bytes are the IV and the rest is ciphertext; input shorter than 16
        // bytes throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
