// Stand-in for MoPub's com.mopub.common.util.Json: JSON object text to a map of its top-level
// keys and values, each value as text.
package com.mopub.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static Map<String, String> jsonStringToMap(String jsonString) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject(jsonString);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
