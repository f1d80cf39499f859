package de.mirorix.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored login data with a fixed app key. The same input always gives the same output, as
 * the encoded texts also serve as preference keys.
 */
public class CredentialCipher {

    /**
     * Must stay unchanged, or stored values can no longer be decoded and their preference keys no
     * longer matched.
     */
    private static final byte[] KEY = "mirorix-login-16".getBytes(StandardCharsets.UTF_8);
    private static CredentialCipher instance;

    private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

    public static synchronized CredentialCipher getInstance() {
        if (instance == null) {
            instance = new CredentialCipher();
        }
        return instance;
    }

    public String encode(String plain) throws GeneralSecurityException {
        // This mode takes no IV, so equal input always gives equal output, which the
        // preference-key use relies on.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the text on one line; decode must use the same flags.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** "" gives "", as an empty preference means nothing was stored. */
    public String decode(String encoded) throws GeneralSecurityException {
        // Base64.decode throws IllegalArgumentException on input that is not Base64.
        if (encoded.isEmpty()) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
