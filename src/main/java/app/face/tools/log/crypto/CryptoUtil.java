package app.face.tools.log.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the user's name and id number, under a fresh random key each session.
 */
public class CryptoUtil {
    /**
     * 62 characters. Sixteen random picks give about 95 bits (16 × 5.95).
     */
    public static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    // 16 ASCII characters, so their bytes are a 128-bit key
    public static String generateKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    /**
     * The key must be 16, 24 or 32 bytes. With PKCS5 padding, an 18-byte id number encrypts to 32
     * bytes, the next multiple of 16.
     */
    public static byte[] encrypt(String plain, String charset, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // An unknown charset name throws here, before anything is encrypted.
        return cipher.doFinal(plain.getBytes(charset));
    }
}
