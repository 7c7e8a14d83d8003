package com.zensatra.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class JsonHelper {
    /**
     * Whole numbers in a map come back as Long, so "" + map.get(k) reads "200" and not "200.0".
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static <T> T json2bean(String json, Class<T> cls) {
        // Unlike json2map, parse errors are thrown to the caller.
        return GSON.fromJson(json, cls);
    }

    public static String bean2json(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * The keys and values of a JSON object, or null when the text is not one.
     */
    public static HashMap<String, Object> json2map(String json) {
        try {
            // Empty text gives null too. Nested objects come back as maps and arrays as lists.
            return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
