package json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Converts objects to and from JSON text with Gson. A parse failure is thrown as
 * JsonFormatException (malformed text) or JsonParseException (any other mapping failure).
 */
public class JsonMapper {

    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            throw new JsonFormatException(e);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            throw new JsonFormatException(e);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e);
        }
    }
}
