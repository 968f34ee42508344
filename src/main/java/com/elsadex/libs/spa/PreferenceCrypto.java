/*
 * At construction an instance loads or creates a 256-bit AES key in its own preferences file.
 * encrypt and decrypt then turn single preference values into and out of Base64 text. Each
 * encryption draws a fresh IV, so the same value gives different text each time. decrypt returns
 * null instead of throwing for text it cannot open.
 */
package com.elsadex.libs.spa;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the SDK keeps in the default shared preferences (addresses, preferred stores,
 * flags): AES-GCM with a random key made on first use and kept in the SDK's own private
 * preferences file. A value is Base64 of the 12-byte IV followed by the cipher text.
 */
class PreferenceCrypto {

    private static final String KEY_FILE = "com.elsadex.libs.spa.crypto";
    private static final String KEY_NAME = "key";

    private final SecretKeySpec key;

    PreferenceCrypto(Context context) {
        SharedPreferences store = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = store.getString(KEY_NAME, null);
        byte[] raw;
        // First run: the key is created and saved. apply writes to disk in the background, but the
        // in-memory preferences hold the key at once for later instances in this process.
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                raw = generator.generateKey().getEncoded();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            store.edit().putString(KEY_NAME, Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(raw, "AES");
    }

    /** Null and "" are kept as they are. */
    String encrypt(String plain) {
        if (plain == null || plain.isEmpty())
            return plain;
        try {
            // GCM's 12-byte nonce must not repeat under one key, so each call draws a new one from
            // SecureRandom.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV, then the cipher text with the 16-byte tag at its end. For
            // example "abc" gives 12 + 3 + 16 = 31 bytes, or 44 Base64 characters.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null and "" are kept as they are; a value this key did not encrypt gives null. */
    String decrypt(String sealed) {
        if (sealed == null || sealed.isEmpty())
            return sealed;
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            // At most 12 bytes leaves no cipher text or tag to open.
            if (in.length <= 12)
                return null;
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
