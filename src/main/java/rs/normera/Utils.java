package rs.normera;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * This Class is responsible to do all utility opertaion for normera.
 **/

public final class Utils {
    /**
     * Nothing in this file reads this flag; both constructors only set it.
     */
    private boolean isWindows = true;
    public Utils() {
        this.isWindows = true;
    }

    public Utils(boolean isWindows) {
        this.isWindows = isWindows;
    }

    /** The char set */
    private static final String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" + "!@$%^&*()_+=<>,.;:{}[]|";

    /** The random source for salts */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * This method checks whether the Object is null or not
     * @param value - Object
     * @return boolean
     */
    public boolean isNull(Object value) throws ParamException{
        if (value == null) {
            throw new ParamException("Param cannot be null");
        }
        return false;
    }

    /**
     * This method checks whether the String is null/empty or not
     * @param param - String
     * @return boolean
     */
    public boolean isNullOrEmpty(String param) throws ParamException{
        if (param == null || param.equals("")) {
            throw new ParamException("Param cannot be null or blank");
        }
        return false;
    }


    /**
     * Any failure while decoding is printed and turned into a null return, so callers must check
     * for null.
     */
    public byte[] getStrFromBase64(String param){

        try {
            Base64Encoder encoder=Base64Encoder.getInstance();
            return encoder.decode(param);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null, not an exception, when encoding fails.
     */
    public String getBase64FromStr(byte[] param){
        try {
            Base64Encoder encoder=Base64Encoder.getInstance();
            return    new String(encoder.encode(param));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts the hash bytes to a hexadecimal string
     * @param hash byte[]
     * @return String
     * @throws NoSuchAlgorithmException
     */
    public String toHex(byte[] hash) throws NoSuchAlgorithmException {
        // convert to hex format

        BigInteger big = new BigInteger(1, hash);
        String resp = big.toString(16);
        // BigInteger drops leading zero bytes, so the string is padded back to two characters per
        // byte. For example, {0x00, 0x0f} gives "f", filling is 3, and the result is "000f". An
        // empty array gives "0".
        int filling = hash.length * 2 - resp.length();
        if (filling > 0) {
            resp = String.format("%0" + filling + "d", 0) + resp;
        }
        return resp;
    }

    /**
     * Creates a salt of five characters on the fly.
     * @return String of salt value
     */
    public String createSalt() {

        // Each of the 5 characters comes uniformly from a 59-symbol set with no lowercase letters,
        // giving 59^5, or about 715 million, possible salts.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            builder.append(CHAR_SET.charAt(RANDOM.nextInt(CHAR_SET.length())));
        }
        return builder.toString();

    }

}
