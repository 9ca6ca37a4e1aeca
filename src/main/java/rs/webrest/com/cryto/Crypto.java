package rs.webrest.com.cryto;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * PEM helpers for RSA public keys: the PEM text of a key pair's public key, the bare base64 body
 * of a PEM, and the key back from that body.
 */
public class Crypto {

    /**
     * The public key as "-----BEGIN PUBLIC KEY-----" PEM (X.509 SubjectPublicKeyInfo, base64 in
     * lines of 64). The context is not needed for this.
     */
    public static String getPublicKey(KeyPair keyPair, Context context) {
        String body = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        return pem.append("-----END PUBLIC KEY-----").toString();
    }

    /**
     * The base64 body of a PEM: the BEGIN/END lines and all line breaks removed.
     */
    public static String stripPublicKeyHeaders(String pem) {
        return pem.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
    }

    /**
     * The RSA public key of a base64 X.509 body as stripPublicKeyHeaders returns it.
     */
    public static PublicKey getRSAPublicKeyFromString(String base64Body) throws GeneralSecurityException {
        byte[] der = Base64.decode(base64Body, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
