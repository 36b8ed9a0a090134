/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * The server side of the rubik request/reply sealing: the request's AES-128
 * key comes RSA-OAEP(SHA-1, MGF1-SHA-1) wrapped in ver_sdk, the request JSON is Base64(IV ‖ AES-CBC-PKCS#5) in
 * payload, and the reply data is sealed the same way under the request's key with a fresh IV.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class RubikCrypto {

    private static final String KEY_RESOURCE = "/localserver/rubik-server-key.pem";

    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();

    RubikCrypto() {
        try (InputStream in = RubikCrypto.class.getResourceAsStream(KEY_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + KEY_RESOURCE);
            }
            String pem = new String(readAll(in), StandardCharsets.US_ASCII);
            String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the server key", e);
        }
    }

    /** An opened request: the AES key that seals the reply, and the plain request JSON text. */
    static final class Opened {
        final byte[] key;
        final String json;

        Opened(byte[] key, String json) {
            this.key = key;
            this.json = json;
        }
    }

    Opened open(String payload, String verSdk) throws GeneralSecurityException {
        if (payload == null || verSdk == null) {
            throw new GeneralSecurityException("payload or ver_sdk missing");
        }
        byte[] key;
        byte[] raw;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            key = rsa.doFinal(Base64.getMimeDecoder().decode(verSdk));
            raw = Base64.getMimeDecoder().decode(payload);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new GeneralSecurityException("bad AES key length " + key.length);
        }
        if (raw.length <= 16) {
            throw new GeneralSecurityException("payload too short");
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 0, 16));
        byte[] plain = aes.doFinal(raw, 16, raw.length - 16);
        return new Opened(key, new String(plain, StandardCharsets.UTF_8));
    }

    /** The reply's data string: Base64(IV2 ‖ AES-CBC-PKCS#5(key, IV2, UTF-8 JSON)). */
    String seal(byte[] key, String json) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = aes.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
