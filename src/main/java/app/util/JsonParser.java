package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson in one place: null for empty or malformed JSON, which callers treat as a failed answer.
 */
public class JsonParser {
    public static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
