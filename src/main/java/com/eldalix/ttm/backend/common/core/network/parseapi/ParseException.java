/*
 * Exception carrying a Parse error code; fromResponse derives it from an HTTP response.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponseType;

import org.json.JSONObject;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ParseException(int theCode, String theMessage) {
        super(theMessage);
        code = theCode;
    }

    /**
     * A transport failure gives code 1 "Network error", while 200 and 201 give null. Otherwise the
     * body's "code" and "error" are used, so status 400 with body {"code":209,...} yields code
     * 209.
     */
    public static ParseException fromResponse(HttpResponse response) {
        if (response.type == HttpResponseType.ERROR_RESPONSE) {
            return new ParseException(1, "Network error");
        } else if (response.code == 200 || response.code == 201) {
            return null;
        } else {
            JSONObject jsonObject = response.parseJson();
            // With no parsed body or no "code" field, code 1 is used and the HTTP status goes into
            // the message.
            if (jsonObject == null || jsonObject.optString("error") == null || jsonObject.opt("code") == null) {
                return new ParseException(1, new StringBuilder("Server error code: ").append(response.code).toString());
            } else {
                return new ParseException(jsonObject.optInt("code"), jsonObject.optString("error"));
            }
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Also counts 251, which checkResponseException does not act on.
     */
    public boolean isInvalidSession() {
        return code == 206 || code == 209 || code == 251;
    }
}
