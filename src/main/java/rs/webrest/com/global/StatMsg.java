/*
 * Shared user-facing validation messages in public static non-final Strings; the two multiple-of
 * messages end in a space so a value can be appended.
 */
package rs.webrest.com.global;

public class StatMsg {
    public static String msgPrcTickMultiple="Price should be in multiple of ";
    public static String msgTrgPrcTickMultiple="Trigger price should be in multiple of ";
    public static String msgFourDeciCheck="Max four digits allowed after decimal!";
    public static String msgTwoDeciCheck="Max two digits allowed after decimal!";
}
