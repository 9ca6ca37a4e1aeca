package rs.normera;

/**
 * Thrown by Utils when a required parameter is null or blank.
 */
public class ParamException extends Exception {

    public ParamException(String message) {
        super(message);
    }
}
