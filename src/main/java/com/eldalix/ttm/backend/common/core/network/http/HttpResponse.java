package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Represents single Http response.
 */
public class HttpResponse {

    /**
     * Http response code (http 200 OK etc.).
     */
    public int code;

    /**
     * Body in string representation. Typical use is for JSON.
     */
    public String text;

    /**
     * Raw bytes of body.
     */
    public byte[] bytes;

    public HttpResponseType type;

    @Nonnull
    public HttpResponse() {
    }


    /**
     * Returns null when body is null or not a JSON object, e.g. a JSON array or plain text.
     */
    @ObjectiveCName("parseJson")
    public JSONObject parseJson() {
        JSONObject json = null;
        try {
            json = new JSONObject(this.text);
        } catch (Exception e) {
            // body is not a JSON object, null is returned
        }
        return json;
    }


    /**
     * True for ERROR_RESPONSE or any status outside 200 to 299. For example, 204 is not an error,
     * while 304 and 404 are.
     */
    public Boolean isError() {
        return this.type == HttpResponseType.ERROR_RESPONSE || !(this.code >= 200 && this.code < 300);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Status: " + this.code);
        sb.append(", isError: " + this.isError());
        sb.append(" StringResponse: " + this.text);
        sb.append("(ResponseType: " + this.type + ", statusCode: "+this.code+")");

        return sb.toString();
    }
}
