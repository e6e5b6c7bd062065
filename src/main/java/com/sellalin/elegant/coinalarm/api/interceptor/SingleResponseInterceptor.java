/*
 * Reads each response body fully into a string and logs it with the status code. It returns a copy
 * of the response whose body is rebuilt from that string and whose code is set to 200.
 */
package com.sellalin.elegant.coinalarm.api.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SingleResponseInterceptor implements Interceptor {
    private static final String TAG = SingleResponseInterceptor.class.toString();


    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        ResponseBody body = originalResponse.body();
        int responseCode = originalResponse.code();
        String commandString = "";

        MediaType type = null;

        if (body != null) {

            // string() reads the whole body and closes it, so the original body can't be read
            // again and must be replaced before returning.
            commandString = body.string();
            Log.d(TAG, " ---------------------- body.string = -----------------------");
            Log.d(TAG, commandString);
            Log.d(TAG, "-------------------------------------------------------------");

            Log.d(TAG, "---------> responseCode = " + responseCode);

            type = body.contentType();
        }

        Log.d(TAG, "-----------> commandString = " + commandString);

        // When the response had no body, type stays null and an empty string becomes the new body.
        body = ResponseBody.create(type, commandString);

        // Every response is handed on with code 200; errors are carried in the body
        return originalResponse.newBuilder().body(body).code(200).build();
    }


}
