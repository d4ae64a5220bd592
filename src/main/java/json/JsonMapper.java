package json;

import com.google.gson.Gson;

/**
 * Maps JSON text to objects and back with Gson. Gson reads fields directly (whatever their access),
 * so the response classes map as they are.
 */
public class JsonMapper {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
