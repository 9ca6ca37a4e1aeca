package rs.webrest.com.custom;

import android.util.Base64;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An RSA key pair with its PEM forms. The public key is written as X.509 SubjectPublicKeyInfo
 * ("-----BEGIN PUBLIC KEY-----"), the private key as PKCS#8 ("-----BEGIN PRIVATE KEY-----"), both
 * standard base64 in lines of 64 characters, "\n" line ends, no newline after the end line.
 * A pair made with new RSAKeyPair() holds only the private key set on it.
 */
public class RSAKeyPair {
    private PublicKey publicKey;
    private PrivateKey privateKey;

    public RSAKeyPair() {
    }

    RSAKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public String getPemPublicKey() {
        return toPem("PUBLIC KEY", publicKey.getEncoded());
    }

    public String getPemPrivateKey() {
        return toPem("PRIVATE KEY", privateKey.getEncoded());
    }

    static String toPem(String type, byte[] der) {
        String body = Base64.encodeToString(der, Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder("-----BEGIN " + type + "-----\n");
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        return pem.append("-----END ").append(type).append("-----").toString();
    }
}
