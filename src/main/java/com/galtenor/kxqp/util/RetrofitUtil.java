package com.galtenor.kxqp.util;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Plain GET calls to the app's back-end ({@link CommonData#HOST}) through Retrofit. */
public class RetrofitUtil {
    public static final RetrofitUtil INSTANCE = new RetrofitUtil();
    private final Api api = new Retrofit.Builder().baseUrl(CommonData.HOST).build().create(Api.class);

    public interface Api {
        @GET
        Call<ResponseBody> getUrl(@Url String url);
    }

    public Api create() {
        return api;
    }
}
