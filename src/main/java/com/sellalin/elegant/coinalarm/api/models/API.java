/*
 * Holds the JSON key names for the success payload and the error object of an API reply.
 */
package com.sellalin.elegant.coinalarm.api.models;

public class API {

    public static final String JSON_RESULT = "result";
    public static final String JSON_ERROR = "error";
}
