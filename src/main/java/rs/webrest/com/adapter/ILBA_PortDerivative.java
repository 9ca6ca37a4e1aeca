/*
 * Declares an empty public class with no fields or methods.
 */
package rs.webrest.com.adapter;

public class ILBA_PortDerivative   {
}
