/*
 * Collects string key-value pairs into one org.json object and renders it as text: callers take
 * the shared instance, get a fresh Builder for each object, chain put calls and finish with build.
 */
package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a small JSON object of string values (report params, dialog info). */
public class JsonHelper {
    private static final JsonHelper INSTANCE = new JsonHelper();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // put turns a JSONException into an unchecked IllegalArgumentException, so callers
                // can chain put without a try block.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
