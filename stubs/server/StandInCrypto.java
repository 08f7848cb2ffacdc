// Stand-in for the servers' side of the app's CryptoUtil scheme: encrypts replies and config texts the way
// CryptoUtil.decrypt reads them (AES/CBC/PKCS5Padding, key = SHA-256 of the UTF-8 password, Base64 of IV || ciphertext).
package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandInCrypto() {
    }

    public static String encrypt(String password, String plain) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] iv = randomBytes(16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Random lower-case hex of n bytes, for tokens, keys and order ids. */
    public static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(n)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Random number in [0, bound). */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
