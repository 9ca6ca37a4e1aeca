/*
 * Empty package-private class with no fields or methods.
 */
package rs.webrest.com.screen;

class OnItemListener {
}
