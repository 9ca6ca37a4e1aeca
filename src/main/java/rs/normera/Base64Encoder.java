package rs.normera;

import android.util.Base64;

/**
 * Standard base64 (RFC 4648 alphabet with "=" padding, no line breaks) on android.util.Base64,
 * shared as one instance.
 */
public final class Base64Encoder {

    private static final Base64Encoder INSTANCE = new Base64Encoder();

    private Base64Encoder() {
    }

    public static Base64Encoder getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
