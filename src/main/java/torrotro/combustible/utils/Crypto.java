package torrotro.combustible.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the login password kept in UserBiometric.password, so the app can log
 * in again (auto-login, fingerprint) after a restart. AES-GCM with the app's own fixed key; each
 * call draws a fresh 12-byte IV, which is stored in front of the ciphertext. The stored text is
 * Base64 (no line breaks) of IV + ciphertext + GCM tag.
 */
public final class Crypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    // Clave de la app (AES-128). Cambiarla deja ilegibles las contraseñas ya guardadas.
    private static final byte[] KEY = {
            0x54, 0x63, 0x2d, 0x46, 0x75, 0x65, 0x6c, 0x43,
            0x61, 0x72, 0x64, 0x73, 0x2e, 0x6b, 0x33, 0x79
    };

    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /**
     * Encrypts the text and returns it as Base64. Called outside any try block (ActivityLogin), so
     * it declares no checked exception.
     */
    public static String encryptAndEncode(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES-GCM is always available on Android and on the JVM; this is not expected.
            throw new IllegalStateException("AES-GCM not available", e);
        }
    }

    /**
     * Reverses encryptAndEncode. Text that it did not produce (bad Base64, too short, altered or
     * encrypted with another key) throws; every caller catches Exception.
     */
    public static String decodeAndDecrypt(String encoded) throws GeneralSecurityException {
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
