package rs.webrest.com.custom;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/**
 * RSA for the trading API ("omne"): the key exchange of the login and the jData field of every
 * authenticated form post.
 *
 * Wire format (what the server must read and write):
 * - Cipher: "RSA/ECB/PKCS1Padding" (AlgorithmConstant.RSAENCRYPTION), UTF-8 plain text.
 * - Chunks: the plain text bytes are cut into chunks of (keySize / 8 - 11) bytes, the PKCS#1 v1.5
 *   limit: encrypt(text, key, keySize) takes keySize from its caller (512 gives 53-byte chunks),
 *   encryptDataWithKey takes it from the key's modulus (2048 bits gives 245-byte chunks). Each
 *   chunk is encrypted on its own into one block of modulus length (64 bytes for 512 bits).
 * - The blocks are concatenated with no separator and the whole byte string is encoded once as
 *   URL-safe base64 ("-" and "_" for "+" and "/", RFC 4648 section 5) WITH "=" padding and no line
 *   breaks. So the text survives both URL-encoded forms (Retrofit, Volley) and the raw form body
 *   of HttpFetch.postMapUrl.
 * - Decrypting reverses it: URL-safe base64 decode, split into blocks of the private key's modulus
 *   length, decrypt each, concatenate, UTF-8.
 * - Keys travel as PEM text (RSAKeyPair): public "-----BEGIN PUBLIC KEY-----\n" + standard base64
 *   of the X.509 SubjectPublicKeyInfo DER in lines of 64 + "\n-----END PUBLIC KEY-----".
 *   getPublicKeyFromPemData drops every "-----...-----" line and all whitespace, so any line
 *   length is read.
 *
 * Key exchange (Presenter/LoginP, screen/Login_New1):
 * 1. GetInitialKey answers publicKey = URL-safe base64 of the UTF-8 PEM text of server key S1,
 *    and tomcatCount.
 * 2. The app makes a 2048-bit pair C and posts GetPreAuthenticationKey with
 *    jKey = sha256 hex of the S1 PEM text, jData = encrypt(C's PEM public key, S1, 512).
 * 3. The server answers publicKey3 = the PEM public key of its session key S2, encrypted with C as
 *    above (245-byte chunks, 256-byte blocks); the app decrypts it with C's private key, stores the
 *    PEM in pref "publickey" and its sha256 hex in "encodedKey" (the jKey from then on).
 * 4. quickLogin and every later call send jData = encryptDataWithKey(json), encrypted with the PEM
 *    in pref "publickey". quickLogin answers sUserToken, the PEM public key the app uses from then
 *    on (stored in "publickey", jKey = its sha256 hex).
 */
public class RSACrypto {

    public RSAKeyPair generateNestKeyPair(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize);
            KeyPair pair = generator.generateKeyPair();
            return new RSAKeyPair(pair.getPublic(), pair.getPrivate());
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return null;
        }
    }

    /**
     * Reads a PEM public key (X.509 SubjectPublicKeyInfo). Returns null if the text is no such key.
     */
    public PublicKey getPublicKeyFromPemData(String pem) {
        try {
            String body = pem.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return null;
        }
    }

    /**
     * Encrypts text in chunks of keySize / 8 - 11 bytes. Returns "" on failure.
     */
    public String encrypt(String text, PublicKey publicKey, int keySize) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstant.RSAENCRYPTION.toString());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            int chunk = keySize / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += chunk) {
                out.write(cipher.doFinal(plain, i, Math.min(chunk, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return "";
        }
    }

    /**
     * Decrypts what encrypt made with the matching public key. Returns "" on failure.
     */
    public String decrypt(String encrypted, PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance(AlgorithmConstant.RSAENCRYPTION.toString());
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] data = Base64.decode(encrypted, Base64.URL_SAFE);
            int block = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return "";
        }
    }

    /**
     * Encrypts the request data with the session's PEM public key (pref "publickey"), with chunks
     * as big as that key allows.
     */
    public String encryptDataWithKey(Context context, String data) {
        String pem = StatMethod.getStrPref(context, StatVar.publicKey_pref, StatVar.publicKey_pref);
        PublicKey publicKey = getPublicKeyFromPemData(pem);
        if (publicKey == null) {
            return "";
        }
        return encrypt(data, publicKey, ((RSAKey) publicKey).getModulus().bitLength());
    }
}
