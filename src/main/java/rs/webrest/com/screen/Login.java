/*
 * Declares an empty public class with no fields or methods.
 */
package rs.webrest.com.screen;

public class Login {
}
