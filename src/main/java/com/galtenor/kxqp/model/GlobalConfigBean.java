/*
 * Models the server's global config answer: an outer object whose data holds five int switches,
 * read only through getters.
 */
package com.galtenor.kxqp.model;

/** The server's global config (see GlobalConfig); 1 = on. */
public class GlobalConfigBean {
    /**
     * Starts as an empty Data, so every switch reads 0 until a parsed answer fills it.
     */
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private int mirror;
        private int appListCheck;
        private int cycleRenewMgr;
        private int cycleSecondDiaLog;
        private int grayMode;

        public int getMirror() {
            return mirror;
        }

        public int getAppListCheck() {
            return appListCheck;
        }

        public int getCycleRenewMgr() {
            return cycleRenewMgr;
        }

        public int getCycleSecondDiaLog() {
            return cycleSecondDiaLog;
        }

        public int getGrayMode() {
            return grayMode;
        }
    }
}
