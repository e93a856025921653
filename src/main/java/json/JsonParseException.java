package json;

/**
 * Thrown when JSON text cannot be mapped to the requested type. Unchecked, like Gson's own.
 */
public class JsonParseException extends RuntimeException {

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
