package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson in one place: fromJson gives null for empty or malformed JSON, which callers treat as a
 * failed answer; parse throws on missing, empty or malformed JSON.
 */
public class JsonParser {
    public static final Gson gson = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        // Only null and empty are caught here; anything else goes to Gson, and its errors reach
        // the caller.
        if (json == null || json.isEmpty()) {
            throw new JsonParseException("no JSON");
        }
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
