package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Parameters of an analytics event, as JSON text. */
public class RequestBuilder {
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    public Params newBuilder() {
        return new Params();
    }

    public static class Params {
        private final JSONObject json = new JSONObject();

        public Params addParam(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
                // a null key: left out
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
