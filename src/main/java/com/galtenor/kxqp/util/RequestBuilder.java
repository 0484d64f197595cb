package com.galtenor.kxqp.util;

/** Parameters of an analytics event, as JSON text: {@link JsonHelper}'s builder under the names its callers use. */
public class RequestBuilder {
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    public Params newBuilder() {
        return new Params();
    }

    public static class Params extends JsonHelper.Builder {
        public Params addParam(String key, String value) {
            put(key, value);
            return this;
        }
    }
}
