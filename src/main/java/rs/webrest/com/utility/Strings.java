/*
 * Null-or-empty test; a whitespace-only string counts as non-empty.
 */
package rs.webrest.com.utility;

public class Strings {
    public static boolean isNullOrEmpty(String str) {
        if(str == null || str.isEmpty())
            return true;

        return false;
    }
}
