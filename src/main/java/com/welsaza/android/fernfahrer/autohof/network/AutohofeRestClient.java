package com.welsaza.android.fernfahrer.autohof.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsaza.android.fernfahrer.autohof.R;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the services, built on one shared HTTP client. The base URLs are the string resources
 * api_base_url and places_base_url. Requests to the app's backend carry the signed-in user's
 * token, read for each request, as "Authorization: Bearer token".
 */
public class AutohofeRestClient {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    public static AutoHofeApi getRxServiceWithGsonConverterFactory(Context context) {
        return createService(context, new Gson());
    }

    /**
     * Null fields are sent as JSON null instead of being left out.
     */
    public static AutoHofeApi getRxServiceWithGsonSerializeNullsConverterFactory(Context context) {
        return createService(context, new GsonBuilder().serializeNulls().create());
    }

    /**
     * Sends no token. No Context is passed in, so the base URL is read through the running
     * application.
     */
    public static AutoHofeGooglePlaceApi getRxGooglePlaceServiceWithGsonConverterFactory() {
        final Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new Retrofit.Builder()
                .baseUrl(application.getString(R.string.places_base_url))
                .client(HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AutoHofeGooglePlaceApi.class);
    }

    private static AutoHofeApi createService(Context context, Gson gson) {
        final Context appContext = context.getApplicationContext();
        final OkHttpClient client = HTTP_CLIENT.newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    final String token = SharedPreferencesUtil.getAccessToken(appContext);
                    if (token != null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(appContext.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AutoHofeApi.class);
    }
}
