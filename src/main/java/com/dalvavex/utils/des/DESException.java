package com.dalvavex.utils.des;

/**
 * A response body that cannot be decrypted with the request's session key (not Base64, wrong key,
 * bad padding). BaseRequest2 answers it by sending the request again without encryption.
 */
public class DESException extends Exception {

    public DESException(String message) {
        super(message);
    }

    public DESException(String message, Throwable cause) {
        super(message, cause);
    }
}
