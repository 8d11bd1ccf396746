package com.fentenix.alpha.utils.crypto;

/**
 * A request or answer that could not be encrypted or decrypted.
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
