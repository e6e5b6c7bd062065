/*
 * Error object carried in an API reply: a numeric code, a message and an optional payload whose
 * type the caller picks through E. Constants list the named codes and the two captcha kinds.
 */
package com.sellalin.elegant.coinalarm.api.models;

import com.google.gson.annotations.SerializedName;

public class ErrorApi<E> {
    /**
     * String markers for the two captcha kinds, not numeric codes.
     */
    public static final String CAPTCHA_REQUIRE = "image";
    public static final String RECAPTCHA_REQUIRE = "recaptcha";

    /**
     * Negative, so it can't collide with the positive codes below.
     */
    public static final int SERVICE_IS_UNAVAILABLE = -1;

    /**
     * Codes 1 to 18 are primitive ints and compare directly with ==.
     */
    public static final int ERROR_TRANSPORT = 1;
    public static final int ERROR_NORESULT = 2;
    public static final int ERROR_SIGN = 3;
    public static final int ERROR_PARAM_REQUIRE = 4;
    public static final int ERROR_PARAM_WRONG = 5;
    public static final int ERROR_WRONG_REQUEST = 6;
    public static final int ERROR_NOTFOUND = 7;
    public static final int ERROR_FORBIDDEN = 8;
    public static final int ERROR_AUTH_REQUIRE = 9;
    public static final int ERROR_METHOD_NOTFOUND = 10;
    public static final int ERROR_NEED_MORE_DATA = 11;
    public static final int ERROR_NEED_FILE = 12;
    public static final int ERROR_ANNOUNCEMENT_REQUIRE = 13;
    public static final int ERROR_REFERER_REQUIRE = 14;
    public static final int ERROR_USER_ERROR = 15;
    public static final int ERROR_INTERNAL_ERROR = 16;
    public static final int ERROR_SERVICE_UNAVAILABLE = 17;
    public static final int ERROR_VERSION_CHECK = 18;
    /**
     * Codes from 19 upward are boxed Integer constants, so compare them to a code with equals() or
     * intValue(), not ==.
     */
    public static final Integer ERROR_CAPTCHA_REQUIRE = 19;
    public static final Integer ERROR_USERNAME_EXIST = 20;
    public static final Integer ERROR_EMAIL_EXIST = 21;
    public static final Integer ERROR_NAME_EXIST = 22;
    public static final Integer ERROR_NOT_ENOUGH_MONEY = 23;
    public static final Integer ERROR_ITEM_NOT_FOUND = 24;
    public static final Integer ERROR_ITEM_BOOST_ALREADY_SELECTED = 25;
    public static final Integer ERROR_UNKNOWN = 26;
    public static final Integer ERROR_UPDATE_CLIENT = 27;
    public static final Integer ERROR_WRONG_REFERRAL_CODE = 28;
    public static final Integer ERROR_REFERRAL_CODE_EXPIRED = 29;

    /**
     * code and message are package-private, so classes in this package can set them directly as
     * well as through the setters.
     */
    @SerializedName(value = "code")
    Integer code;
    @SerializedName(value = "message")
    String message;
    @SerializedName(value = "data")
    private E data;

    /**
     * Leaves data null; use the three-argument form when the error carries a payload.
     */
    public ErrorApi(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorApi(Integer code, String message, E data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public ErrorApi() {
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(E data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public E getData() {
        return data;
    }
}
