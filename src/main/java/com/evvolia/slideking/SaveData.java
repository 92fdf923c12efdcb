/*
 * Replaces the whole save map from a JSON string. Numbers are parsed lazily, so a 3 stays 3 rather
 * than becoming Gson's default double, 3.0.
 */
package com.evvolia.slideking;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.LinkedHashMap;

/**
 * The save that native hands over as JSON. Gson writes it back as the same JSON object.
 */
public class SaveData extends LinkedHashMap<String, Object> {

    public void setData(String jsonstring) {
        SaveData data = new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
                .create()
                .fromJson(jsonstring, SaveData.class);
        clear();
        // Gson returns null for null input, and that leaves the save empty.
        if (data != null) {
            putAll(data);
        }
    }
}
