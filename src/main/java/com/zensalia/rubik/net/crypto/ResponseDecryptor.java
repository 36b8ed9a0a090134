/*
 * Decrypts a reply's Base64 data with the AES key held by the request's EncodedParams. The first
 * 16 decoded bytes are the CBC IV, the rest is ciphertext, and the plaintext is read as UTF-8
 * text. Each decoding or crypto failure leaves as a GeneralSecurityException, which NetUtils maps
 * to the data hint.
 */
package com.zensalia.rubik.net.crypto;

import android.util.Base64;

import com.zensalia.rubik.net.EncodedParams;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * 应答解密
 * A reply's data is Base64(IV(16) || AES/CBC/PKCS5Padding(JSON text)) under the AES key of the
 * request it answers.
 */
public class ResponseDecryptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    /**
     * 用请求的密钥解开应答的data，得到JSON文本
     *
     * @throws GeneralSecurityException data 不是用该请求的密钥加密的
     */
    public static String decrypt(String data, EncodedParams params) throws GeneralSecurityException {
        byte[] ivAndBody;
        try {
            // Bad Base64 makes this throw IllegalArgumentException, which is rewrapped so callers
            // see one exception type.
            ivAndBody = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("data is not Base64", e);
        }
        // Exactly 16 bytes would be an IV with no ciphertext, so it is rejected; 32 bytes give one
        // cipher block.
        if (ivAndBody.length <= IV_LENGTH) {
            throw new GeneralSecurityException("data too short");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, params.getKey(), new IvParameterSpec(ivAndBody, 0, IV_LENGTH));
        // Decrypts from offset 16; a wrong key usually shows as a BadPaddingException from the
        // padding check.
        byte[] plain = aes.doFinal(ivAndBody, IV_LENGTH, ivAndBody.length - IV_LENGTH);
        return new String(plain, UTF_8);
    }
}
