/*
 * Builds Retrofit proxies over OkHttp with Gson conversion and body logging. createService targets
 * API_BASE_URL and adds JSON and Authorization headers built from the Context's server_key string,
 * while createServiceForOTP targets the SMS host and adds no headers. Both reuse the static
 * logging interceptor and Retrofit builder, and each call sets a new client and base URL on them.
 */
package com.valrivik.android.NetworkAdditions;

import android.content.Context;

import com.valrivik.android.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * WebServices.RegisterUser paths resolve against this host root; the system property
     * valrivik.api_base_url points it elsewhere.
     */
    public static final String API_BASE_URL = System.getProperty("valrivik.api_base_url", "https://fcm.googleapis.com/");

    private static OkHttpClient.Builder httpClient;
    private static Retrofit.Builder builder;
    private static HttpLoggingInterceptor logging;

    public static <S> S createService(Class<S> serviceClass, final Context context) {

        // Created on the first call of either method and then reused, so settings made on these
        // objects persist into later services.
        if (logging == null) logging = new HttpLoggingInterceptor();

        if (httpClient == null) httpClient = new OkHttpClient.Builder();

        if (builder == null) builder = new Retrofit.Builder();

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep the server key out of the request log
        logging.redactHeader("Authorization");

        // Adds the FCM JSON and authorization headers to every request
        httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                // The context is read at request time, not when the service is built, so it must
                // stay usable for as long as the returned service is.
                Request request = original.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "key=" + context.getString(R.string.server_key))
                        .build();

                return chain.proceed(request);
            }
        }).build();

        // Logging is added after the header interceptor, so the logged request already carries the
        // added headers, with Authorization masked.
        OkHttpClient client = httpClient.addInterceptor(logging).build();
        // The shared builder is given this call's client and base URL before build, replacing what
        // an earlier call set.
        builder.client(client).baseUrl(API_BASE_URL);
        Retrofit retrofit = builder.addConverterFactory(GsonConverterFactory.create()).build();

        return retrofit.create(serviceClass);

    }

    public static <S> S createServiceForOTP(Class<S> serviceClass) {

        if (logging == null) logging = new HttpLoggingInterceptor();

        if (httpClient == null) httpClient = new OkHttpClient.Builder();

        if (builder == null) builder = new Retrofit.Builder();

        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = new OkHttpClient.Builder();
        OkHttpClient client = httpClient.addInterceptor(logging).build();
        // The valrivik.otp_base_url system property overrides the default SMS host.
        builder.client(client).baseUrl(System.getProperty("valrivik.otp_base_url", "https://control.msg91.com/"));

        Retrofit retrofit = builder.addConverterFactory(GsonConverterFactory.create()).build();

        return retrofit.create(serviceClass);

    }

}
