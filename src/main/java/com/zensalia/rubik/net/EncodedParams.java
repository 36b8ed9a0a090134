package com.zensalia.rubik.net;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密
 * Each request gets a fresh random AES-128 key. The request JSON is encrypted with it
 * (AES/CBC/PKCS5Padding, random IV in front) into payload; the key itself is encrypted with the
 * server's RSA public key (RSA/ECB/OAEPWithSHA-1AndMGF1Padding) into token. Both are standard
 * Base64 without line breaks. The server answers with data encrypted under the same AES key,
 * which ResponseDecryptor opens with getKey().
 */
public class EncodedParams {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 服务端RSA公钥（X.509 SubjectPublicKeyInfo, DER, Base64）
     */
    private static final String SERVER_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlw8VsUKV3rbjQmobV416FsTgM24OEnGm"
            + "BsgiW076sR49HVjEjUx7c45j7tINgrSD155CE+i4aKCi2jWFYmYG4wqHFSRjnxSVQOa4JMK7JtYj"
            + "3pnscu7dZYricuuq4ZHEg7iRYXVbpxC1AwKaDgGPR2d+S+Ut9nU/NVaA/MDgoJa64X5FfemWTqXY"
            + "bSY9Z4Li/TBiV/MqZzArJj7GJhyelhY2cnKwxYuenHDMi4F8dGu6jI+xbhCZkjDG7s224ONRlNhr"
            + "Xx15hQ6fY9HjVfPfeqU399VDeIlJDVwwaMlALSuUCSgbw6mral8+51UQAuN2RSjqLaPQTyC0hZTl"
            + "duAP6wIDAQAB";

    private static PublicKey serverKey;

    /**
     * 加密前的请求JSON
     */
    public final String json;
    /**
     * Base64(IV(16) || AES-CBC(请求JSON的UTF-8字节))
     */
    public final String payload;
    /**
     * Base64(RSA-OAEP(本次请求的AES密钥))
     */
    public final String token;

    private final SecretKey key;

    public EncodedParams(JSONObject params) {
        json = params.toJSONString();
        byte[] rawKey = new byte[16];
        RANDOM.nextBytes(rawKey);
        key = new SecretKeySpec(rawKey, "AES");
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = aes.doFinal(json.getBytes(UTF_8));
            byte[] ivAndBody = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, ivAndBody, 0, iv.length);
            System.arraycopy(body, 0, ivAndBody, iv.length, body.length);
            payload = Base64.encodeToString(ivAndBody, Base64.NO_WRAP);

            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, getServerKey());
            token = Base64.encodeToString(rsa.doFinal(rawKey), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES-CBC and RSA-OAEP are standard on every Android version
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本次请求的AES密钥，用来解密应答
     */
    public SecretKey getKey() {
        return key;
    }

    private static synchronized PublicKey getServerKey() throws GeneralSecurityException {
        if (serverKey == null) {
            byte[] der = Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT);
            serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return serverKey;
    }
}
