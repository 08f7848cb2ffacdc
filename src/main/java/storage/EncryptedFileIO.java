/*
 * Stores text files encrypted with AES/CBC under one app-wide key and reads back both encrypted
 * and plain files. writeString and readString share the key through fileKey, which takes it from
 * the static preferences; only a write may create the key. The layout is fixed: 4 header bytes, 16
 * IV bytes, then the ciphertext. readString therefore finds the IV at offset 4 and the data at
 * offset 20.
 */
package storage;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads and writes the files the app keeps in its files dir (profiles under files/OVPN,
 * proxies.json). A written file is "AES1", a 16-byte IV and the AES/CBC ciphertext of the UTF-8
 * text, under a random key kept in preferences. A file without the header (e.g. an .ovpn file
 * placed there as it is) is read as plain UTF-8 text. preferences must be set before a read or a
 * write.
 */
public final class EncryptedFileIO {
    /**
     * Static and shared by every caller; ProfileManager.save sets it before its write.
     */
    public static SharedPreferences preferences;

    private static final byte[] HEADER = "AES1".getBytes(StandardCharsets.US_ASCII);
    private static final String KEY_PREF = "file_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String readString(InputStream stream) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } finally {
            // The stream is closed here even when reading fails, so callers must not use it again.
            stream.close();
        }
        if (data.length < HEADER.length || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) {
            return new String(data, StandardCharsets.UTF_8);
        }
        int start = HEADER.length + 16;
        // A header with less than a full IV after it can't be decrypted; e.g. a 10-byte file that
        // starts with the header fails here.
        if (data.length < start) {
            throw new IOException("AEScrypt: file too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, fileKey(false),
                    new IvParameterSpec(data, HEADER.length, 16));
            // A wrong key or damaged ciphertext can fail here with a GeneralSecurityException,
            // which is rethrown below as an IOException.
            return new String(cipher.doFinal(data, start, data.length - start), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IOException("AEScrypt: " + e.getMessage(), e);
        }
    }

    public static void writeString(File file, String text) throws IOException {
        byte[] iv = new byte[16];
        // A fresh IV for each write makes the same text encrypt to different bytes each time.
        new SecureRandom().nextBytes(iv);
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, fileKey(true), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks: 10 bytes of text become 16 and 16
            // bytes become 32, so the file is 36 or 52 bytes.
            encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException("AEScrypt: " + e.getMessage(), e);
        }
        // The file is opened only after encryption has succeeded, so a cipher failure leaves the
        // old file as it was; opening it discards the old content.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(HEADER);
            out.write(iv);
            out.write(encrypted);
        } finally {
            out.close();
        }
    }

    // The key is made on the first write; a read without one cannot decrypt anything.
    private static SecretKeySpec fileKey(boolean create) throws IOException {
        if (preferences == null) {
            throw new IOException("AEScrypt: preferences not set");
        }
        String stored = preferences.getString(KEY_PREF, null);
        if (stored == null) {
            if (!create) {
                throw new IOException("AEScrypt: no file key");
            }
            // 32 random bytes make an AES-256 key.
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit() writes synchronously, so the key is stored before any file encrypted with
            // it exists; without the stored key those files could not be read back.
            preferences.edit().putString(KEY_PREF, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
