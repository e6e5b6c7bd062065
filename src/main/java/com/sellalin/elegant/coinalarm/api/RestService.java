/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a Call that
 * must be executed or enqueued to send the request. Every response body is decoded into
 * MyResponse, pairing an endpoint-specific data type with ErrorApi. Account creation and token
 * refresh sit outside the v1 prefix, under auth and public; all other endpoints are under
 * /coinalarm/api/v1. Alerts can be addressed by title through one set of methods or by numeric id
 * through another. Query arguments are URL-encoded by Retrofit, and a null query value is left out
 * of the URL.
 */
package com.sellalin.elegant.coinalarm.api;

import com.sellalin.elegant.coinalarm.api.models.AlertListResponseDto;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;
import com.sellalin.elegant.coinalarm.api.models.CreateAccountDto;
import com.sellalin.elegant.coinalarm.api.models.CurrencyRateDto;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.IconsVersionDto;
import com.sellalin.elegant.coinalarm.api.models.LaunchAppDto;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.NotificationsListDto;
import com.sellalin.elegant.coinalarm.api.models.SuccessDataDto;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinValuesResponseDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinsResponseDto;
import com.sellalin.elegant.coinalarm.api.models.exchanges.ExchangesResponseDto;
import com.sellalin.elegant.coinalarm.models.JwtResponseModel;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each returned Call runs only once; a retry needs call.clone().
 */
public interface RestService {
    /**
     * The body is serialized as JSON through the Gson converter, and the reply carries a
     * JwtResponseModel.
     */
    @POST("/coinalarm/api/auth/createAccount")
    Call<MyResponse<JwtResponseModel, ErrorApi>> createAccount(@Body CreateAccountDto createAccountDto);

    @GET("/coinalarm/api/v1/getNotifications")
    Call<MyResponse<NotificationsListDto, ErrorApi>> getNotifications();

    /**
     * Sends a whole alert list in one request body, where createNotification sends a single alert.
     */
    @POST("/coinalarm/api/v1/migrateNotifications")
    Call<MyResponse<SuccessDto, ErrorApi>> migrateNotifications(@Body AlertListResponseDto notificationsRequestDto);

    @POST("/coinalarm/api/v1/createNotification")
    Call<MyResponse<SuccessDto, ErrorApi>> createNotification(@Body AlertResponseDto alertResponseDto);

    /**
     * The alert is found by its title; the boolean is sent as the text "true" or "false".
     */
    @GET("/coinalarm/api/v1/updateAlertActive")
    Call<MyResponse<SuccessDto, ErrorApi>> updateAlertActive(@Query("alertTitle") String alertTitle, @Query("isActive") boolean isActive);

    /**
     * The old title in the query selects the alert, and the body carries its replacement values,
     * so a rename sends the previous title here and the new one inside the body.
     */
    @POST("/coinalarm/api/v1/updateNotification")
    Call<MyResponse<SuccessDto, ErrorApi>> updateNotification(@Query("oldTitle") String oldTitle, @Body AlertResponseDto newAlert);

    @GET("/coinalarm/api/v1/deleteNotification")
    Call<MyResponse<SuccessDto, ErrorApi>> deleteNotification(@Query("alertTitle") String alertTitle);

    /**
     * Takes no arguments, so the request carries nothing that limits the deletion to particular
     * alerts.
     */
    @GET("/coinalarm/api/v1/deleteAllNotifications")
    Call<MyResponse<SuccessDto, ErrorApi>> deleteAllNotifications();

    @GET("/coinalarm/api/v1/exchanges")
    Call<MyResponse<ExchangesResponseDto, ErrorApi>> getExchanges();

    /**
     * The coin list depends on the exchange name passed here, presumably one of the names from
     * getExchanges.
     */
    @GET("/coinalarm/api/v1/coins")
    Call<MyResponse<CoinsResponseDto, ErrorApi>> getExchangeCoins(@Query("exchangeName") String exchangeName);

    @GET("/coinalarm/api/v1/rates")
    Call<MyResponse<CurrencyRateDto, ErrorApi>> getCurrencyRates(@Query("currencySymbol") String currencySymbol,
                                                                 @Query("ratesSymbol") String ratesSymbol);

    /**
     * Exchange, coin, pair and date travel as query parameters, and the alarm list travels as the
     * body, a JSON array. The body is serialized by the Gson converter set up in RetrofitClient.
     * The expected lastUpdateDate format is not fixed here.
     */
    @POST("/coinalarm/api/v1/coin/values")
    Call<MyResponse<CoinValuesResponseDto, ErrorApi>> getCoinValues(@Query("exchangeName") String exchangeName,
                                                                     @Query("coinSymbol") String coinSymbol,
                                                                     @Query("pairSymbol") String pairSymbol,
                                                                     @Query("lastUpdateDate") String lastUpdateDate,
                                                                     @Body JSONArray alarms);

    /**
     * Takes the same exchange, coin and pair query as getCoinValues, but no date and no body.
     */
    @GET("/coinalarm/api/v1/coin/percents")
    Call<MyResponse<CoinPercentsDto, ErrorApi>> getCoinPercents(@Query("exchangeName") String exchangeName,
                                                                        @Query("coinSymbol") String coinSymbol,
                                                                        @Query("pairSymbol") String pairSymbol);

    /**
     * The refresh token travels as a query parameter under the public path, and a fresh
     * JwtResponseModel comes back.
     */
    @GET("/coinalarm/api/public/token/refresh")
    Call<MyResponse<JwtResponseModel, ErrorApi>> refreshToken(@Query("refreshToken") String refreshToken);

    @GET("/coinalarm/api/v1/sendPushToken")
    Call<MyResponse<SuccessDto, ErrorApi>> sendPushToken(@Query("deviceId") String deviceId, @Query("token") String token,
                                                         @Query("type") String type, @Query("lang") String lang);

    /**
     * The three flags tell the server how the app was launched: from a push, from a wake alarm, or
     * by closing a wake alarm.
     */
    @GET("/coinalarm/api/v1/launchApp")
    Call<MyResponse<LaunchAppDto, ErrorApi>> launchApp(@Query("deviceId") String deviceId, @Query("isFromPush") boolean isFromPush,
                                                       @Query("isFromWakeAlarm") boolean isFromWakeAlarm, @Query("isCloseWakeAlarm") boolean isCloseWakeAlarm);

    /**
     * Id-based counterpart of deleteNotification; the int is written into the query as decimal
     * text.
     */
    @GET("/coinalarm/api/v1/deleteNotificationByID")
    Call<MyResponse<SuccessDto, ErrorApi>> deleteNotificationById(@Query("alertId") int alertId);

    @GET("/coinalarm/api/v1/updateAlertActiveByID")
    Call<MyResponse<SuccessDto, ErrorApi>> updateAlertActiveById(@Query("alertId") int alertId, @Query("isActive") boolean isActive);

    /**
     * Unlike updateNotification there is no query, so the body alone identifies the alert; the
     * reply is SuccessDataDto rather than SuccessDto.
     */
    @POST("/coinalarm/api/v1/updateNotificationByID")
    Call<MyResponse<SuccessDataDto, ErrorApi>> updateNotificationByID(@Body AlertResponseDto newAlert);

    @GET("/coinalarm/api/v1/iconsVersion")
    Call<MyResponse<IconsVersionDto, ErrorApi>> getIconsVersion();

    /**
     * Same body as createNotification, but the reply is SuccessDataDto instead of SuccessDto.
     */
    @POST("/coinalarm/api/v1/createNotification2")
    Call<MyResponse<SuccessDataDto, ErrorApi>> createNotification2(@Body AlertResponseDto alertResponseDto);
}
