package net.garrobex;

import com.google.gson.JsonSyntaxException;

/**
 * Turns response bodies into beans and beans into request bodies.
 */
public interface Converter {
    <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException;

    <T> String toJson(T t);
}
