/*
 * Keeps the login token pair in the local database through DatabaseController and mirrors the
 * access token into AppPreferences, so every write or clear touches both stores. Authentication is
 * judged only by whether a token row can be read. The two clearing methods take the same steps:
 * read the row first to get its refresh token for callLogout, then delete the row and clear the
 * preference.
 */
package com.sellalin.elegant.coinalarm.controllers;

import android.content.Context;
import android.util.Log;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

public class AuthController
{
    private static final String TAG = AuthController.class.toString();

    DatabaseController databaseController;

    public AuthController(Context context)
    {
        databaseController = new DatabaseController(context);
    }

    // ------------------------------ Operations with JwtToken ------------------------------

    public boolean isAuthenticated()
    {
        // Each call reads the database anew; this class keeps no cached copy of the token.
        JwtResponseModel jwtResponse = databaseController.selectJwtToken();
        Log.d(TAG, "-------> isAuthenticated = " + (jwtResponse != null));
        return jwtResponse != null;
    }

    /**
     * Returns null when no row exists, and passes through whatever access token the stored row
     * holds, null included.
     */
    public String getJwtToken()
    {
        JwtResponseModel jwtResponse = databaseController.selectJwtToken();
        if (jwtResponse != null)
        {
            return jwtResponse.getAccessToken();
        }
        else
            return null;
    }

    public JwtResponseModel getJwtTokenModel()
    {
        return databaseController.selectJwtToken();
    }

    public void cleanJwtToken()
    {
        Log.d(TAG, "---------> cleanJwtToken()");
        // The row is read before deleteJwtToken because its refresh token can no longer be read
        // once the row is deleted.
        JwtResponseModel jwtResponse = databaseController.selectJwtToken();
        if (jwtResponse != null)
        {
            callLogout(jwtResponse.getRefreshToken());
        }
        databaseController.deleteJwtToken();
        AppPreferences.getInstance().setAuthToken(null);
    }


    public void saveJwtToken(JwtResponseModel jwtTokenModel)
    {
        Log.d(TAG, "--------> saveJwtToken()");
        databaseController.insertJwtToken(jwtTokenModel);
        // A null model fails here on getAccessToken, after the insert call has already been made.
        AppPreferences.getInstance().setAuthToken(jwtTokenModel.getAccessToken());
    }

    public void updateJwtToken(JwtResponseModel jwtTokenModel)
    {
        Log.d(TAG, "--------> updateJwtToken()");
        databaseController.updateJwtTokenModel(jwtTokenModel);
        AppPreferences.getInstance().setAuthToken(jwtTokenModel.getAccessToken());
    }

    public void logoutWithError(String errorMessage)
    {
        Log.d(TAG, "---------> logoutWithError() errorMsg = " + errorMessage);
        JwtResponseModel jwtResponse = databaseController.selectJwtToken();
        if (jwtResponse != null)
        {
            callLogout(jwtResponse.getRefreshToken());
        }
        databaseController.deleteJwtToken();
        AppPreferences.getInstance().setAuthToken(null);
    }

    public static void callLogout(String refreshToken)
    {
    }
}
