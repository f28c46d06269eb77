/*
 * Puts an AES/CBC/PKCS7 cipher, backed by an Android Keystore key, into a fingerprint
 * CryptoObject. The constructor loads the keystore, and buildCryptoObject then asks createCipher
 * for a cipher. createCipher fetches the key through GetKey, which generates it with CreateKey the
 * first time it is missing. Every step shares the keystore loaded once in the constructor and the
 * single alias KEY_NAME.
 */
package com.melvalia.ess.util.fingerpoint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@RequiresApi(api = Build.VERSION_CODES.M)
public class CryptoObjectHelper {

    final KeyStore _keystore;

    /**
     * Keystore alias; deleting this entry forces the next GetKey call to generate a fresh key.
     */
    static final String KEY_NAME = "com.melvalia.ess.util.fingerpoint.CryptoObjectHelper";

    final static String KEYSTORE_NAME = "AndroidKeyStore";
    final static String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    final static String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    final static String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    final static String TRANSFORMATION = KEY_ALGORITHM + "/" + BLOCK_MODE + "/" + ENCRYPTION_PADDING;


    public CryptoObjectHelper() throws Exception {
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
        _keystore.load(null);
    }

    public FingerprintManager.CryptoObject buildCryptoObject() throws Exception{
        Cipher cipher = createCipher(true);
        return new FingerprintManager.CryptoObject(cipher);
    }

    /**
     * With retry true, an invalidated key is deleted and the call repeats once with retry false,
     * so a second invalidation throws instead of recursing again.
     */
    Cipher createCipher(boolean retry) throws Exception{

        Key key = GetKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.WRAP_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            _keystore.deleteEntry(KEY_NAME);
            if(retry) {
                cipher = createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    Key GetKey() throws Exception{
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey();
        }

        Key secretKey = _keystore.getKey(KEY_NAME, null);
        return secretKey;
    }

    void CreateKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_NAME);

        // The key can be used only after the user authenticates, and it is limited to CBC with
        // PKCS7 padding to match TRANSFORMATION.
        KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(ENCRYPTION_PADDING)
                .setUserAuthenticationRequired(true)
                .build();
        keyGen.init(keyGenSpec);
        keyGen.generateKey();
    }
}
