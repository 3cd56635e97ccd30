package com.mellelio.sdk.lightvolley;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * Holds status, body and headers. The fields are final, but the array and map are kept as passed.
 */
public class HttpTaskResponse implements TaskResponse {

    /**
     * The HTTP status code.
     */
    public final int statusCode;

    /**
     * Raw data from this response.
     */
    public final byte[] data;

    /** Response headers. */
    public final Map<String, String> headers;

    /**
     * Creates a new task response.
     *
     * @param statusCode the HTTP status code
     * @param data Response body
     * @param headers Headers returned with this response, or null for none
     */
    public HttpTaskResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    /**
     * For synthetic responses: status 200 and an immutable empty header map.
     */
    public HttpTaskResponse(byte[] data) {
        this(HttpURLConnection.HTTP_OK, data, Collections.<String, String>emptyMap());
    }

    /**
     * Status 200. The headers are passed through and may be null.
     */
    public HttpTaskResponse(byte[] data, Map<String, String> headers) {
        this(HttpURLConnection.HTTP_OK, data, headers);
    }
}
