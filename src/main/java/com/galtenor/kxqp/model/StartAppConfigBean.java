package com.galtenor.kxqp.model;

/** The server's start-up config of one app: the tip to show before the app is added or opened, when it has one. */
public class StartAppConfigBean {
    public DataBean data;

    public static class DataBean {
        public TipBean tip;

        public static class TipBean {
            public String title;
            public String content;

            @Override
            public String toString() {
                return "TipBean{" + title + ": " + content + "}";
            }
        }
    }
}
