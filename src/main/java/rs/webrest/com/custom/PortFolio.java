/*
 * Declares an empty class with no fields or methods.
 */
package rs.webrest.com.custom;

public class PortFolio {
}
