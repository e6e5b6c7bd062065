/*
 * OkHttp calls this authenticator when a server answers with an authentication challenge. It tries
 * once to renew the access token with the stored refresh token, through a blocking call on the
 * app's REST service. On success it saves the renewed token through AuthController and returns the
 * failed request with a new Bearer header, which OkHttp retries. On every other outcome it returns
 * null, so OkHttp gives up and hands the failed response back to the caller.
 */
package com.sellalin.elegant.coinalarm.api.interceptor;

import android.content.Context;
import android.util.Log;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.controllers.AuthController;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {
    private static final String TAG = TokenAuthenticator.class.toString();

    AuthController authController;

    /**
     * The controller is built once from the given context and is used both to read the stored
     * token and to save or clear it.
     */
    public TokenAuthenticator(Context mContext) {
        this.authController = new AuthController(mContext);
    }


    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Log.d(TAG, "---------> authenticate()");
        JwtResponseModel jwtResponseModel = authController.getJwtTokenModel();

        if (jwtResponseModel != null) {

            if (jwtResponseModel.getRefreshToken() != null) {
                Log.d(TAG, "---------> jwtResponseModel.refreshToken is set");

                // execute() runs synchronously on the thread OkHttp is authenticating on, so the
                // refresh finishes before this method returns.
                retrofit2.Response<? extends MyResponse<JwtResponseModel, ?>> tokenResponse = Application.getRestService().refreshToken(jwtResponseModel.getRefreshToken()).execute();
                MyResponse<JwtResponseModel, ?> jwtResponse = tokenResponse.body();

                if (jwtResponse != null) {

                    if (jwtResponse.getResult() != null) {
                        JwtResponseModel jwt = jwtResponse.getResult();
                        // Only the access token and expiry are copied onto the stored model, so
                        // the refresh token already saved is kept and reused next time.
                        jwtResponseModel.setAccessToken(jwt.getAccessToken());
                        jwtResponseModel.setExpireDate(jwt.getExpireDate());
                        authController.saveJwtToken(jwtResponseModel);

                        Request request = response.request();
                        // The retry copies the failed request and overwrites only its
                        // Authorization header with the new access token.
                        return request.newBuilder().header("Authorization", "Bearer " + jwtResponse.getResult().getAccessToken()).build();
                    } else if (jwtResponse.getError() != null) {
                        Log.d(TAG, "--------> error.code = " + jwtResponse.getError().getCode() + " | error.msg = " + jwtResponse.getError().getMessage());

                        // Only a 403 error code logs the user out; other error codes fall through
                        // to return null without clearing anything.
                        if (jwtResponse.getError().getCode().intValue() == 403) {
                            authController.logoutWithError("Auth require!");
                        }
                    }
                } else {
                    Log.d(TAG, "---------> tokenResponse is null !");
                }

            } else {
                Log.d(TAG, "------> refresh token is null !!!!");
            }

        }

        // Every path that does not return a retried request reaches this point, including failed
        // refreshes, so null here means "stop retrying".
        Log.d(TAG, "-------> jwtResponseModel is null !");
        return null;
    }


}
