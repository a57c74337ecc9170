package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponseType;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a Parse server's HTTP answer becomes a ParseException, and which codes end the session. */
@RunWith(RobolectricTestRunner.class)
public class ParseExceptionTest {

    private static HttpResponse response(HttpResponseType type, int code, String text) {
        HttpResponse response = new HttpResponse();
        response.type = type;
        response.code = code;
        response.text = text;
        return response;
    }

    @Test
    public void successAndTransportFailure() {
        assertNull(ParseException.fromResponse(response(HttpResponseType.NORMAL_RESPONSE, 200, "{\"result\":1}")));
        assertNull(ParseException.fromResponse(response(HttpResponseType.NORMAL_RESPONSE, 201, "{}")));

        ParseException network = ParseException.fromResponse(response(HttpResponseType.ERROR_RESPONSE, 0, null));
        assertEquals(1, network.code);
        assertEquals("Network error", network.getMessage());
        assertTrue(response(HttpResponseType.ERROR_RESPONSE, 200, null).isError());
        assertTrue(response(HttpResponseType.NORMAL_RESPONSE, 404, null).isError());
        assertFalse(response(HttpResponseType.NORMAL_RESPONSE, 204, null).isError());
    }

    @Test
    public void parseErrorBodyGivesItsCodeAndSessionCodesAreInvalidSessions() {
        ParseException badLogin = ParseException.fromResponse(response(HttpResponseType.NORMAL_RESPONSE, 404,
                "{\"code\":101,\"error\":\"Invalid username/password.\"}"));
        assertEquals(101, badLogin.getCode());
        assertEquals("Invalid username/password.", badLogin.getMessage());
        assertFalse(badLogin.isInvalidSession());

        for (int code : new int[]{206, 209, 251}) {
            ParseException e = ParseException.fromResponse(response(HttpResponseType.NORMAL_RESPONSE, 400,
                    "{\"code\":" + code + ",\"error\":\"invalid session token\"}"));
            assertEquals(code, e.getCode());
            assertTrue(e.isInvalidSession());
        }

        ParseException plain = ParseException.fromResponse(response(HttpResponseType.NORMAL_RESPONSE, 502, "Bad Gateway"));
        assertEquals(1, plain.getCode());
        assertEquals("Server error code: 502", plain.getMessage());
    }
}
