/*
 * Decrypts one Base64 text from the config server with AES in CBC mode, using a key hashed from
 * the password; every failure reaches the caller as a GeneralSecurityException.
 */
package a1;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the texts the config server sends: Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext, under the SHA-256 of the UTF-8 password.
 */
public final class CryptoUtil {

    public static String decrypt(String password, String base64) throws GeneralSecurityException {
        if (password == null || base64 == null) {
            throw new GeneralSecurityException("nothing to decrypt");
        }
        byte[] data;
        try {
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("bad base64", e);
        }
        // At least one byte must follow the 16-byte IV. A 20-byte input passes this check but
        // reaches doFinal with 4 bytes, which throws IllegalBlockSizeException, itself a
        // GeneralSecurityException.
        if (data.length <= 16) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        // SHA-256 always yields 32 bytes, so the cipher runs as AES-256 whatever the password's
        // length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
