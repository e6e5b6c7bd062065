/*
 * Sends alert requests to the REST service asynchronously and republishes each non-null response
 * body on one of two PublishSubjects, one for alert creation and one for the alert list. Callers
 * subscribe through the getters and then trigger the matching request. A PublishSubject hands a
 * subscriber only the items emitted after it subscribed, so subscribing after the call can miss
 * the result. A null body or a transport failure is only logged and emits nothing.
 */
package com.sellalin.elegant.coinalarm.controllers;

import android.util.Log;

import com.sellalin.elegant.coinalarm.Application;
import com.sellalin.elegant.coinalarm.api.models.AlertResponseDto;
import com.sellalin.elegant.coinalarm.api.models.ErrorApi;
import com.sellalin.elegant.coinalarm.api.models.MyResponse;
import com.sellalin.elegant.coinalarm.api.models.NotificationsListDto;
import com.sellalin.elegant.coinalarm.api.models.SuccessDto;

import io.reactivex.subjects.PublishSubject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsController
{
    private static final String TAG = AlertsController.class.toString();
    /**
     * Both subjects are created in the constructor and this class never reassigns them, so a
     * subscription taken from a getter stays tied to the same subject for the life of this
     * controller.
     */
    PublishSubject<MyResponse<SuccessDto, ErrorApi>> createNotificationSubject;
    PublishSubject<MyResponse<NotificationsListDto, ErrorApi>> requestNotificationsSubject;

    public AlertsController()
    {
        createNotificationSubject = PublishSubject.create();
        requestNotificationsSubject = PublishSubject.create();
    }

    public void createNotification(AlertResponseDto alert)
    {
        Application.getRestService().createNotification(alert).enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response)
            {
                // The server's MyResponse is passed on whole, whether it carries a result or an
                // error, so subscribers must check both themselves.
                if (response.body() != null)
                {
                    createNotificationSubject.onNext(response.body());
                } else
                {
                    Log.e(TAG, "-----------> createNotification: body is null!");
                }
            }

            @Override
            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t)
            {
                // No onError is sent, so the subject stays open and later calls can still deliver
                // to it.
                Log.e(TAG, "-----------> createNotification: onFailure!");
            }
        });
    }

    public void requestNotificationsList()
    {
        Application.getRestService().getNotifications().enqueue(new Callback<MyResponse<NotificationsListDto, ErrorApi>>()
        {
            @Override
            public void onResponse(Call<MyResponse<NotificationsListDto, ErrorApi>> call, Response<MyResponse<NotificationsListDto, ErrorApi>> response)
            {
                if (response.body() != null)
                {
                    requestNotificationsSubject.onNext(response.body());
                } else {
                    Log.e(TAG, "-----------> requestNotificationsList: body is null!");
                }
            }

            @Override
            public void onFailure(Call<MyResponse<NotificationsListDto, ErrorApi>> call, Throwable t)
            {
                Log.e(TAG, "-----------> requestNotificationsList: onFailure!");
            }
        });
    }

    public PublishSubject<MyResponse<SuccessDto, ErrorApi>> getCreateNotificationSubject()
    {
        return createNotificationSubject;
    }

    public PublishSubject<MyResponse<NotificationsListDto, ErrorApi>> getRequestNotificationsSubject()
    {
        return requestNotificationsSubject;
    }
}
