/*
 * Manages the symmetric key and IV behind the saved per-profile passwords, reads those passwords
 * back, and removes them. decrypt runs loadKey lazily. loadKey sets keyStore, secretKey, paramSpec
 * and transformation together on success, or clears the first three on any failure, in which case
 * decrypt returns null. reset drops the cached key so the next loadKey starts over, and with wipe
 * it also deletes the stored entries.
 */
package app.ui;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Saved passwords per profile ("auth" for the login, "pk" for the private key), kept in the
 * preferences as Base64 of their AES/CBC encryption. The AES key lives in the AndroidKeyStore;
 * where that provider is missing (a JVM host) it lives in a PKCS12 key store kept in the
 * preferences. The IV is made once and kept with the key, so every save and read uses the same
 * paramSpec.
 */
public final class CredentialStore {

    private static final String ALIAS = "profile_passwords";
    private static final String PREFIX = "pw.";
    private static final String IV_PREF = "pw_iv";
    private static final String STORE_PREF = "pw_keystore";
    /**
     * The same char array opens the PKCS12 store and protects its key entry.
     */
    private static final char[] STORE_PASSWORD = "profile_passwords".toCharArray();

    public final SharedPreferences prefs;
    public KeyStore keyStore;
    public SecretKey secretKey;
    public AlgorithmParameterSpec paramSpec;
    /**
     * loadKey picks this to match the provider: PKCS7 padding under the AndroidKeyStore and PKCS5
     * under PKCS12, which are the same padding for AES's 16-byte blocks.
     */
    public String transformation = "AES/CBC/PKCS7Padding";

    public CredentialStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Example: type "pk" and profile "work" give "pw.pk.work"; the wipe in reset finds saved
     * passwords only because every such key starts with PREFIX.
     */
    public final String key(final String type, final String profile) {
        return PREFIX + type + "." + profile;
    }

    /**
     * Loads (or on first use makes) the key and the IV; on failure keyStore and secretKey stay
     * null and nothing can be saved.
     */
    public final void loadKey() {
        // The three fields are assigned together at the end of a successful load, so any null here
        // means the load must be run again.
        if (this.keyStore != null && this.secretKey != null && this.paramSpec != null) {
            return;
        }
        try {
            KeyStore store;
            SecretKey key;
            try {
                // getInstance throws KeyStoreException when the AndroidKeyStore provider is
                // absent, which sends control to the PKCS12 branch; any other failure here goes
                // straight to the outer catch.
                store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                // The key is generated only once; later runs find it by alias and reuse it.
                if (!store.containsAlias(ALIAS)) {
                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            // the IV is fixed and given by the caller
                            .setRandomizedEncryptionRequired(false)
                            .build());
                    generator.generateKey();
                }
                // Keys held by the AndroidKeyStore take no password, hence null.
                key = (SecretKey) store.getKey(ALIAS, null);
                this.transformation = "AES/CBC/PKCS7Padding";
            } catch (KeyStoreException e) {
                store = KeyStore.getInstance("PKCS12");
                String saved = this.prefs.getString(STORE_PREF, null);
                // With nothing saved, load(null) creates an empty store, which then gets a new key
                // below.
                store.load(saved == null ? null : new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)),
                        STORE_PASSWORD);
                if (!store.containsAlias(ALIAS)) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    store.setEntry(ALIAS, new KeyStore.SecretKeyEntry(generator.generateKey()),
                            new KeyStore.PasswordProtection(STORE_PASSWORD));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    store.store(out, STORE_PASSWORD);
                    // commit writes synchronously, so the store holding the new key is persisted
                    // before the key is used.
                    this.prefs.edit().putString(STORE_PREF, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).commit();
                }
                key = (SecretKey) store.getKey(ALIAS, STORE_PASSWORD);
                this.transformation = "AES/CBC/PKCS5Padding";
            }
            // A single IV serves every password. It is made on the first load and decoded on later
            // ones. A saved value that is not valid Base64 throws into the outer catch, and one of
            // the wrong length passes here but makes cipher.init fail later in decrypt.
            String iv = this.prefs.getString(IV_PREF, null);
            byte[] ivBytes;
            if (iv == null) {
                ivBytes = new byte[16];
                new SecureRandom().nextBytes(ivBytes);
                this.prefs.edit().putString(IV_PREF, Base64.encodeToString(ivBytes, Base64.NO_WRAP)).commit();
            } else {
                ivBytes = Base64.decode(iv, Base64.NO_WRAP);
            }
            this.paramSpec = new IvParameterSpec(ivBytes);
            // Assigned only after every step has succeeded, so the early-return check at the top
            // never sees a half-loaded state.
            this.secretKey = key;
            this.keyStore = store;
        } catch (Exception e) {
            Log.e("PasswordUtil", "loadKey", e);
            // Cleared so that decrypt sees the failure and returns null; the next call repeats the
            // whole load.
            this.keyStore = null;
            this.secretKey = null;
            this.paramSpec = null;
        }
    }

    /**
     * Returns the saved password, or null when there is none or it cannot be decrypted.
     */
    public final String decrypt(final String encrypted) {
        if (encrypted == null) {
            return null;
        }
        // A failed load leaves secretKey null and ends at the check below with null.
        loadKey();
        if (this.secretKey == null || this.keyStore == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(this.transformation);
            cipher.init(Cipher.DECRYPT_MODE, this.secretKey, this.paramSpec);
            // Invalid Base64, a wrong key or bad padding all end in the catch, which returns null.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("PasswordUtil", "de", e);
            return null;
        }
    }

    /**
     * Forgets the loaded key; with wipe also deletes the key, its IV and every saved password,
     * which cannot be read without them.
     */
    public final void reset(final boolean wipe) {
        if (wipe) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // Only keys that begin with PREFIX are removed; other preferences in the same file
            // stay.
            for (String name : this.prefs.getAll().keySet()) {
                if (name.startsWith(PREFIX)) {
                    editor.remove(name);
                }
            }
            // commit is synchronous, so the removals are on disk before the key entry is deleted.
            editor.remove(IV_PREF).remove(STORE_PREF).commit();
            try {
                // Needs a keyStore loaded by loadKey in this instance; when it is null, this step
                // is skipped.
                if (this.keyStore != null && this.keyStore.containsAlias(ALIAS)) {
                    this.keyStore.deleteEntry(ALIAS);
                }
            } catch (KeyStoreException e) {
                Log.e("PasswordUtil", "reset", e);
            }
        }
        // Cleared with or without wipe, so the next decrypt reloads the key and IV, and after a
        // wipe creates new ones.
        this.keyStore = null;
        this.secretKey = null;
        this.paramSpec = null;
    }

    public final void remove(final String type, final String profile) {
        // apply writes asynchronously, unlike the commits in reset; when the key is missing, this
        // does nothing.
        this.prefs.edit().remove(key(type, profile)).apply();
    }

    /**
     * Delegates to remove with the same arguments.
     */
    public final void deleteByProfile(final String type, final String profile) {
        remove(type, profile);
    }
}
