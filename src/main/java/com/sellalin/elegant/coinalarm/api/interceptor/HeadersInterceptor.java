/*
 * OkHttp interceptor that rebuilds each outgoing request with fixed JSON and English-language
 * headers and a Referer made from the request's own URL. When a stored auth token exists, it also
 * adds a Bearer Authorization header. The rebuilt request then goes on down the chain.
 */
package com.sellalin.elegant.coinalarm.api.interceptor;

import android.util.Log;

import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl httpUrl = request.url();
        String referer = String.format("%s://%s", httpUrl.scheme(), httpUrl.host());
        Log.d("HeadersInterceptor", "---------> intercept() url = " + httpUrl + " | referer = " + referer);

        if (AppPreferences.getInstance().getAuthToken() != null) {
            Log.d("HeadersInterceptor", "---------> set request jwtToken");
        }

        // header() replaces any value already set under each name, so a caller's own value for
        // these five headers is overwritten.
        Request.Builder requestBuilder = request.newBuilder().header("Content-Type", "application/json").header("Referer", referer).header("Accept-Language", "en")
                .header("X-Client-Device-Language", "en")
                .header("LimitRequestLine", "5000");

        // addHeader appends rather than replaces, so an Authorization header already on the
        // request is kept next to this one.
        if (AppPreferences.getInstance().getAuthToken() != null) {
            requestBuilder.addHeader("Authorization", "Bearer " + AppPreferences.getInstance().getAuthToken());
        }

        return chain.proceed(requestBuilder.build());
    }
}
