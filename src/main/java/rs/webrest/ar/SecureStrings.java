/*
 * Keeps byte arrays in a static map under integer ids 1 to 15, and get(id) turns an entry back
 * into text by XOR-ing each byte with KEY and decoding the result as UTF-8. A separate instance
 * array of 14 message strings is used only by a private helper, which prints each message with its
 * UTF-8 bytes.
 */
package rs.webrest.ar;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SecureStrings {

    /**
     * XOR with the same key is its own inverse, so one operation both encodes and decodes. For
     * example, byte 0x41 becomes 0x48, and 0x48 becomes 0x41 again.
     */
    private static final byte KEY = 0x09; // simple XOR key

    // Store obfuscated strings
    private static final Map<Integer, byte[]> DATA = new HashMap<>();

    static {
       DATA.put(1, new byte[]{});
       DATA.put(2, new byte[]{});
       DATA.put(3, new byte[]{});
       DATA.put(4, new byte[]{});
       DATA.put(5, new byte[]{});
       DATA.put(6, new byte[]{});
       DATA.put(7, new byte[]{});
       DATA.put(8, new byte[]{});
       DATA.put(9, new byte[]{});
       DATA.put(10, new byte[]{});
       DATA.put(11, new byte[]{});
       DATA.put(12, new byte[]{});
       DATA.put(13, new byte[]{});
       DATA.put(14, new byte[]{});
       DATA.put(15, new byte[]{});
    }
    String[] messages = {
            "Root Detected",
            "Debugger Detected",
            "Emulator Detected",
            "Tamper Detected",
            "Hook Detected",
            "Device Binding Detected",
            "Screenshot Detected",
            "Screen Recording Detected",
            "Malware Detected",
            "Developer Mode Detected",
            "ADB Enabled Detected",
            "System VPN Detected",
            "Unlocked Device Detected",
            "Hardware Backed Keystore Not Available Detected"
    };
    private void ConvertFuntion(){
        for (String message : messages) {
            // Prints each message next to its UTF-8 byte values, which is the form a map entry
            // takes before the XOR with KEY is applied.
            byte[] convertedBytes = message.getBytes(StandardCharsets.UTF_8);
            System.out.println(message + " -> " + Arrays.toString(convertedBytes));
        }
    }

    // XOR decode
    private static String decode(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The XOR is done on promoted ints, and the cast back to byte keeps the low 8 bits.
            result[i] = (byte) (data[i] ^ KEY);
        }
        return new String(result, StandardCharsets.UTF_8);
    }

    public static String get(int key) {
        byte[] data = DATA.get(key);
        // Ids with no entry, such as 0 or 16, give an empty string instead of null.
        if (data == null) return "";
        return decode(data);
    }
}
