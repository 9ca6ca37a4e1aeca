/*
 * Activity that parses the embedded PEM public key with RSACrypto, encrypts a fixed sample string
 * with it and writes the result to the error log; it sets no layout.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.security.PublicKey;

import rs.webrest.com.custom.RSACrypto;

public class Test extends Activity{

  String TAG="screen.Test";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RSACrypto crypto = new RSACrypto();
    String pubStr="-----BEGIN PUBLIC KEY-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1GF7vzfsbOTGbsg1iadf\n" +
            "26jDKSCH/8592hNIO4iKKELRV5knFI9TUB0S9C49cGxOLPQFt0EMTAVqN7XLL2QI\n" +
            "1T8NBVKLWhYn2zJMbi7taVKSTU9v9NmKDHmYgVdNumKSMWzsinh8SBqPtRuKR3ct\n" +
            "occO7iiBRdSOy8PiTkwubHbHPyk4RsKm1x4Jg/pDWbCRCIrTJEefSzSTIaheJK5i\n" +
            "ZS/9278YI7A8tRDo0Mn2mgFEcJCvWkZmbm/cfLuLUBv03HoS+6wj8JpbDPQzIe/j\n" +
            "D8cKabWr0o169aiahEMVyAVPNe5ZjJ3yvR3EPwGugvBZQabNxCqPp3vhdIYlmehC\n" +
            "8wIDAQAB\n" +
            "-----END PUBLIC KEY-----";
    // getPublicKeyFromPemData receives the full PEM text, including its BEGIN and END lines.
    PublicKey publicKey = crypto.getPublicKeyFromPemData(pubStr);
    String orig="I am Thor";
    String encry=crypto.encrypt(orig,publicKey,512);

    // The encrypted text is only logged, at error level under TAG, and is not kept.
    Log.e(TAG,encry);
  }
}
