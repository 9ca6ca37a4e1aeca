/*
 * Stand-in for the broker's servers (not part of the app): the server side of the trading API's
 * RSA, in the wire format written at the top of src/main/java/rs/webrest/com/custom/RSACrypto.java:
 * RSA/ECB/PKCS1Padding, plain text cut into (bits/8 - 11)-byte chunks, blocks of modulus length
 * concatenated, URL-safe base64 with padding; keys as PEM (X.509 SubjectPublicKeyInfo, base64 in
 * lines of 64). jKey = sha256 hex (lower case) of the PEM text.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class Keys {

    static final String CIPHER = "RSA/ECB/PKCS1Padding";

    public KeyPair newPair(int bits) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String pem(PublicKey key) {
        String body = Base64.getEncoder().encodeToString(key.getEncoded());
        StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < body.length(); i += 64)
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        return pem.append("-----END PUBLIC KEY-----").toString();
    }

    /** Reads a PEM public key; null when the text is none. */
    public static PublicKey publicFromPem(String pem) {
        try {
            String body = pem.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String sha256Hex(String text) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL-safe base64 (with padding) of the UTF-8 text. */
    public static String b64url(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Encrypts as RSACrypto.encrypt(text, key, bits) does. */
    public static String encrypt(String text, PublicKey key) {
        try {
            int bits = ((RSAKey) key).getModulus().bitLength();
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            int chunk = bits / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += chunk)
                out.write(c.doFinal(plain, i, Math.min(chunk, plain.length - i)));
            return Base64.getUrlEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts jData. Accepts URL-safe base64 and, for a body that went through a form decoder,
     * standard base64 or spaces in place of '+'. Returns null when it is not for this key.
     */
    public static String decrypt(String data, PrivateKey key) {
        try {
            String t = data.trim().replace(' ', '+').replace('+', '-').replace('/', '_');
            byte[] bytes = Base64.getUrlDecoder().decode(t);
            int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += block)
                out.write(c.doFinal(bytes, i, Math.min(block, bytes.length - i)));
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
