/*
 * Stores one refresh token in private shared preferences, encrypted with AES-GCM under a key held
 * in the Android keystore. key loads the keystore and returns the existing alias, generating it on
 * first use. save writes the IV and ciphertext as Base64 joined by a colon, read reverses that,
 * and clear wipes the preferences file.
 */
package com.renvenia.app;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

final class SessionVault {
    private final Context context;

    SessionVault(Context context) { this.context = context; }

    private SecretKey key() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = "trocamatch_session_v1";
        if (keyStore.containsAlias(alias)) return (SecretKey) keyStore.getKey(alias, null);
        // The key spec builder is reached by reflection and set to GCM with no padding, matching
        // the cipher transformation used in save and read.
        Class<?> builderClass = Class.forName("android.security.keystore.KeyGenParameterSpec$Builder");
        Object builder = builderClass.getConstructor(String.class, int.class).newInstance(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        builderClass.getMethod("setBlockModes", String[].class).invoke(builder,
                (Object) new String[]{"GCM"});
        builderClass.getMethod("setEncryptionPaddings", String[].class).invoke(builder,
                (Object) new String[]{"NoPadding"});
        AlgorithmParameterSpec spec = (AlgorithmParameterSpec) builderClass.getMethod("build").invoke(builder);
        KeyGenerator gen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        gen.init(spec);
        return gen.generateKey();
    }

    void save(String refreshToken) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        // The cipher chooses a fresh IV at init; it is stored before the colon because decryption
        // needs the same IV.
        String value = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" +
                Base64.encodeToString(cipher.doFinal(refreshToken.getBytes("UTF-8")),
                        Base64.NO_WRAP);
        // commit writes synchronously and returns false on failure, which becomes an IOException
        // so callers know the token was not stored.
        if (!context.getSharedPreferences("remote_session", Context.MODE_PRIVATE).edit().putString("refresh", value).commit()) throw new IOException("Session storage failed");
    }

    String read() throws Exception {
        String value = context.getSharedPreferences("remote_session", Context.MODE_PRIVATE).getString("refresh", null);
        if (value == null) return null;
        String[] parts = value.split(":", 2);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is the full GCM tag; a changed value or a different key makes doFinal
        // throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128,
                Base64.decode(parts[0], Base64.NO_WRAP)));
        return new String(cipher.doFinal(Base64.decode(parts[1],
                Base64.NO_WRAP)), "UTF-8");
    }

    void clear() {
        context.getSharedPreferences("remote_session", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
