/*
 * Generates RSA key pairs and encrypts or decrypts bytes with them. The string methods wrap the
 * byte methods: they turn text into UTF-8 bytes before encrypting and base64 the result, then
 * reverse both steps when decrypting.
 */
package rs.webrest.com.cryto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Single-block RSA ("RSA/ECB/PKCS1Padding") on 2048-bit keys: the data must fit one block
 * (245 bytes). The base64 forms are URL-safe without line breaks.
 */
public class RSA {

    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit (256-byte) key leaves 256 -
     * 11 = 245 bytes of data.
     */
    private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

    public static KeyPair generate() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws GeneralSecurityException {
        // A new Cipher is made on each call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    public static String encryptToBase64(PublicKey publicKey, String text) throws GeneralSecurityException {
        byte[] encrypted = encrypt(publicKey, text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decryptFromBase64(PrivateKey privateKey, String base64) throws GeneralSecurityException {
        // Decoding with URL_SAFE matches the alphabet that encryptToBase64 writes.
        byte[] decrypted = decrypt(privateKey, Base64.decode(base64, Base64.URL_SAFE));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
