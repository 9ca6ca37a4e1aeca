/*
 * Pairs two enum constants with cipher transformation strings, one RSA with PKCS1 padding and one
 * password-based AES, and toString returns those strings.
 */
package rs.webrest.com.custom;

public enum AlgorithmConstant {

    RSAENCRYPTION("RSA/ECB/PKCS1Padding"),
    AESENCRYTPION("PBEWITHMD5AND256BITAES-CBC-OPENSSL");

    private String algorithm;

    AlgorithmConstant(String algorithm)
    {
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        return this.algorithm;
    }
}
