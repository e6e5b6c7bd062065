/*
 * Checks, under Robolectric, what an authenticated REST call does after the backend has expired
 * every access token. With a known refresh token, the call still yields a result, and the renewed
 * token is stored in both AppPreferences and the database. With an unknown refresh token, the call
 * yields no result and both stores are cleared. Each test starts from AppTestSupport.freshApp and
 * seedMarkets.
 */
package com.sellalin.elegant.coinalarm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.AppTestSupport;
import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.Utils.AppPreferences;
import com.sellalin.elegant.coinalarm.controllers.AuthController;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

/** Job 11: an expired access token is refreshed; a refused refresh logs out. */
@RunWith(RobolectricTestRunner.class)
public class TokenAuthenticatorTest {
    private DatabaseController db;

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        db = AppTestSupport.seedMarkets();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        String old = AppPreferences.getInstance().getAuthToken();
        // Sets the expiry of every access token issued so far to 0, so the next getIconsVersion
        // call is answered with HTTP 401.
        StandIns.backend().expireAccessTokens();
        assertNotNull(Application.getRestService().getIconsVersion().execute().body().getResult());
        String renewed = AppPreferences.getInstance().getAuthToken();
        assertNotEquals(old, renewed);
        assertEquals(renewed, db.selectJwtToken().getAccessToken());
    }

    @Test
    public void aRefusedRefreshLogsOut() throws Exception {
        JwtResponseModel jwt = db.selectJwtToken();
        // The backend holds no such refresh token, so public/token/refresh answers with error code
        // 403.
        jwt.setRefreshToken("no-such-refresh-token");
        new AuthController(ApplicationProvider.getApplicationContext()).saveJwtToken(jwt);
        StandIns.backend().expireAccessTokens();
        assertNull(Application.getRestService().getIconsVersion().execute().body().getResult());
        assertNull(AppPreferences.getInstance().getAuthToken());
        assertNull(db.selectJwtToken());
    }
}
