/*
 * Reorders the keys of a Gson tree into sorted order, in place and at every depth.
 */
package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class JsonUtils {

    // 按key的字典序原地排序，嵌套的对象和数组一并排序
    public static void sortKeys(JsonElement element) {
        // Arrays keep their element order and only objects inside them are sorted; primitives and
        // JSON null pass through unchanged.
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                sortKeys(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Entries are copied into a TreeMap first, so the object is not changed while its own
            // entry set is being iterated.
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                sorted.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, JsonElement> entry : sorted.entrySet()) {
                // Removing and re-adding each key in TreeMap order rebuilds the insertion order
                // Gson keeps, e.g. {"b":1,"a":{"d":2,"c":3}} becomes {"a":{"c":3,"d":2},"b":1}.
                // Order follows String comparison, so uppercase keys come before lowercase ones.
                object.remove(entry.getKey());
                sortKeys(entry.getValue());
                object.add(entry.getKey(), entry.getValue());
            }
        }
    }
}
