/*
 * Generic reply envelope holding a result of type T or an ErrorApi with payload type E, plus an
 * expiry value and the requested URL. Fields are protected and have no setters, so only subclasses
 * or create() can fill them.
 */
package com.sellalin.elegant.coinalarm.api.models;

import com.google.gson.annotations.SerializedName;

public class MyResponse<T, E> {

    @SerializedName(value = "result")
    protected T result;
    @SerializedName(value = "expire")
    protected Integer expire;
    @SerializedName(value = "error")
    protected ErrorApi<E> error;
    @SerializedName(value = "requested_url")
    protected String requestedUrl;


    public T getResult() {
        return this.result;
    }

    public Integer getExpire() {
        return this.expire;
    }

    public ErrorApi<E> getError() {
        return this.error;
    }

    public String getRequestedUrl() {
        return this.requestedUrl;
    }

    /**
     * The error parameter is a raw ErrorApi, so an error of any payload type is accepted without a
     * check. requestedUrl is always left null.
     */
    public static <T, E> MyResponse<T, E> create(T result, Integer expire, ErrorApi error) {
        MyResponse<T, E> response = new MyResponse<>();
        response.result = result;
        response.expire = expire;
        response.error = error;
        return response;
    }

}
