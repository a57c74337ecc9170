package com.eldalix.ttm.backend.core.network.http;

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
    public int statusCode;

    /**
     * Body in string representation. Typical use is for JSON.
     */
    public String body;

    /**
     * Raw bytes of body.
     */
    public byte[] rawBytes;

    public HttpResponseType responseType;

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
            json = new JSONObject(this.body);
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
        return this.responseType == HttpResponseType.ERROR_RESPONSE || !(this.statusCode >= 200 && this.statusCode < 300);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Status: " + this.statusCode);
        sb.append(", isError: " + this.isError());
        sb.append(" StringResponse: " + this.body);
        sb.append("(ResponseType: " + this.responseType + ", statusCode: "+this.statusCode+")");

        return sb.toString();
    }
}
