/*
 * Builds the Retrofit instance behind RestService calls on top of an OkHttp client. from() stacks
 * the header and single-response interceptors, sets generous timeouts, and adds a
 * TokenAuthenticator that OkHttp consults when a server answers 401. Below Android 7.1 it installs
 * TLS trust from the app's TrustManager. A lenient Gson, which can also write org.json arrays,
 * decodes and encodes the bodies. Every call rebuilds the client and overwrites the static
 * hostUrl, so the last host passed is the one stored.
 */
package com.sellalin.elegant.coinalarm.api;

import android.content.Context;
import android.os.Build;

import com.sellalin.elegant.coinalarm.Utils.TrustManager;
import com.sellalin.elegant.coinalarm.api.interceptor.HeadersInterceptor;
import com.sellalin.elegant.coinalarm.api.interceptor.SingleResponseInterceptor;
import com.sellalin.elegant.coinalarm.api.interceptor.TokenAuthenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static final String TAG = RetrofitClient.class.toString();
    private static Retrofit retrofit = null;
    private static String hostUrl;

    private static final ArrayList<String> arrayOfKeysToAvoid = new ArrayList<String>() {{
        add("country");
        add("country_top");
        add("region_top");
        add("region");
        add("city_top");
        add("city");
    }};

    /**
     * Returns a new Retrofit on every call and does not cache one; appContext goes only to the
     * TokenAuthenticator.
     */
    public static Retrofit from(String host, Context appContext) {
        hostUrl = host;
        OkHttpClient client = null;
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .retryOnConnectionFailure(true);

        HeadersInterceptor headersInterceptor = new HeadersInterceptor();
        SingleResponseInterceptor singleResponseInterceptor = new SingleResponseInterceptor();

        // Application interceptors run in the order added, so a request passes the headers
        // interceptor before the single-response one. callTimeout caps the whole call, retries
        // included, at 360 seconds.
        builder.addInterceptor(headersInterceptor)
                .addInterceptor(singleResponseInterceptor)
                .callTimeout(360, java.util.concurrent.TimeUnit.SECONDS)
                .connectTimeout(300, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS).authenticator(new TokenAuthenticator(appContext));

        // Older Android versions need the app's own trust store to validate the server certificate
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManager.getTrustManagerFactory();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                // The first trust manager is cast to X509TrustManager, so any other type there
                // throws ClassCastException.
                builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            } catch (NoSuchAlgorithmException e) {
                // Every checked setup failure is rethrown unchecked, so from() fails rather than
                // building a client without the custom trust.
                throw new RuntimeException(e);
            } catch (KeyStoreException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (CertificateException e) {
                throw new RuntimeException(e);
            } catch (KeyManagementException e) {
                throw new RuntimeException(e);
            }
        }
        client = builder.build();

        // Lenient parsing accepts JSON that strict Gson rejects, such as unquoted names or
        // single-quoted strings. An org.json array (the coin values body) is written as the JSON
        // array it holds, not as its internal fields.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(JSONArray.class, (JsonSerializer<JSONArray>) (array, type, context) -> JsonParser.parseString(array.toString()))
                .create();
        return new Retrofit.Builder()
                .baseUrl(hostUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

}
