/*
 * Default Converter that maps between JSON text and objects using one Gson instance per converter;
 * malformed input surfaces as Gson's JsonSyntaxException.
 */
package net.garrobex;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonConverter implements Converter {
    public Gson parser;

    {
        parser = new Gson();
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        return parser.fromJson(json, type);
    }

    @Override
    public <T> String toJson(T t) {
        return parser.toJson(t);
    }


}
