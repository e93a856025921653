package json;

/**
 * Thrown when the JSON text itself is malformed.
 */
public class JsonFormatException extends JsonParseException {

    public JsonFormatException(Throwable cause) {
        super(cause);
    }
}
