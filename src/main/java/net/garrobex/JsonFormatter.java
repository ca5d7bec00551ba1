/*
 * Reindents JSON text with four spaces. Input that starts with [ after trimming is parsed as an
 * array and anything else as an object, and invalid text throws JSONException.
 */
package net.garrobex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormatter {

    public static String prettyPrint(String jsonString) throws JSONException {
        String json = jsonString.trim();
        if (json.startsWith("[")) {
            JSONArray jsonArray = new JSONArray(json);
            return jsonArray.toString(4);
        } else {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.toString(4);
        }
    }
}
