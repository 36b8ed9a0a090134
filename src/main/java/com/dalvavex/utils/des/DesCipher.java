package com.dalvavex.utils.des;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES scheme of the encrypted video requests (play URL and precache requests). It is a wire
 * protocol shared with the server:
 * <ol>
 * <li>{@link #generateKey()}: per request, a session key of 8 ASCII characters [A-Za-z0-9].</li>
 * <li>{@link #encrypt(String)}: the {@code psw} query value that carries the session key to the
 * server: DES/ECB/PKCS5Padding of the key's 8 ASCII bytes under the transport key
 * {@link #TRANSPORT_KEY}, in URL-safe Base64 without padding or line breaks.</li>
 * <li>{@link #decrypt(String, String)}: the server answers with the response text (UTF-8)
 * encrypted DES/ECB/PKCS5Padding under the session key's 8 bytes, in standard Base64.</li>
 * </ol>
 */
public class DesCipher {

    /** Key that wraps the session key in {@code psw}; the server holds the same one. */
    public static final String TRANSPORT_KEY = "qvsdkpsw";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int KEY_LENGTH = 8;
    private static final SecureRandom random = new SecureRandom();

    public static String generateKey() {
        StringBuilder key = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * The {@code psw} value for a session key.
     */
    public static String encrypt(String sessionKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, desKey(TRANSPORT_KEY));
            byte[] wrapped = cipher.doFinal(sessionKey.getBytes("US-ASCII"));
            return Base64.encodeToString(wrapped, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES unavailable", e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("US-ASCII unavailable", e);
        }
    }

    /**
     * Decrypts a response body that the server encrypted with the session key.
     */
    public static String decrypt(String sessionKey, String body) throws DESException {
        if (sessionKey == null || body == null) {
            throw new DESException("no key or body");
        }
        byte[] data;
        try {
            data = Base64.decode(body.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DESException("body is not Base64", e);
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, desKey(sessionKey));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (GeneralSecurityException e) {
            throw new DESException("body cannot be decrypted", e);
        } catch (UnsupportedEncodingException e) {
            throw new DESException("UTF-8 unavailable", e);
        }
    }

    private static SecretKey desKey(String key) throws GeneralSecurityException, UnsupportedEncodingException {
        DESKeySpec spec = new DESKeySpec(key.getBytes("US-ASCII"));
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
