package com.galtenor.kxqp.util;

/** The app's server addresses, its protocol key and the names of the stored user fields. */
public class CommonData {
    /**
     * The app's back-end: the one setting that says where it is (system property {@code muter.server}).
     * Tests and the start command run the stand-in in stubs/server on this machine at the default.
     */
    public static final String HOST = System.getProperty("muter.server", "http://localhost:8790/");

    /** The key of the app's AES protocol (requests and answers). */
    public static final String AESKey = "m7Q2xkP9wL4tZ8vB";

    public static final String MY_TICKET_URL = HOST + "ticket/list";
    public static final String UPDATE_URL = HOST + "app/update";
    public static final String MESSAGE_URL = HOST + "message/list";
    public static final String switchDeviceUrl = HOST + "vip/status";
    public static final String diffloginUidUrl = HOST + "vip/status/difflogin";
    public static final String CLOUD_PRICE_LIST = HOST + "cloud/price";
    public static final String COMMON_QUESTION_URL = HOST + "page/faq";
    public static final String URL_MEMBERSHIP_MAJIA = HOST + "page/membership";
    public static final String URL_AUTO_RENEWAL_MAJIA = HOST + "page/auto_renewal";
    public static final String CUSTOMER_SERVICE_URL = HOST + "page/service";
    public static final String LOGIN_URL = HOST + "user/login";
    public static final String GOODS_URL = HOST + "pay/goods";
    public static final String PAY_TYPES_URL = HOST + "pay/types";
    public static final String ORDER_URL = HOST + "pay/order";
    public static final String PAY_ACTION_URL = HOST + "pay/action";
    public static final String DISCOUNT_URL = HOST + "pay/discount";
    public static final String CYCLE_CANCEL_URL = HOST + "vip/cycle/cancel";
    public static final String FREE_TRIAL_URL = HOST + "trial/request";
    public static final String USE_TICKET_URL = HOST + "ticket/use";
    public static final String START_APP_CONFIG_URL = HOST + "config/start_app";
    public static final String GAME_ADD_REPORT_URL = HOST + "game/add";
    public static final String UPGRADE_INFO_URL = HOST + "upgrade/info";
    public static final String GLOBAL_CONFIG_URL = HOST + "config/global";
    public static final String RECOMMEND_SWITCH_URL = HOST + "config/recommend";

    public static final String USER_STATUS = "user_status";
    public static final String USER_ID = "user_id";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_PHONENUMBER = "user_phonenumber";
    public static final String USER_SEX = "user_sex";
}
