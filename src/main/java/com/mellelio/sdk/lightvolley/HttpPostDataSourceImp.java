/*
 * Mutable POST request description holding URL, body, timeout and headers, with defaults supplied
 * by the getters.
 */
package com.mellelio.sdk.lightvolley;

import java.util.HashMap;
import java.util.Map;

public final class HttpPostDataSourceImp implements HttpPostDataSource {

    private static final String DEFAULT_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private byte[] postBody;
    private String serverUrl;
    private int timeInMs;
    private Map<String, String> headersMap;
    
    public HttpPostDataSourceImp(String url) {
        serverUrl = url;
    }
    
    public void setBody(byte[] body) {
        postBody = body;
    }

	public void setTimeoutMs(int theTimeInMs) {
		timeInMs = theTimeInMs;
	}
	
	public void setHeaders(Map<String, String> headers) {
		headersMap = headers;
	}

	@Override
	public String getUrl() {
		return serverUrl;
	}

	/* (non-Javadoc)
	 * @see com.mellelio.sdk.lightvolley.HttpDataSource#getTimeoutMs()
	 */
	@Override
	public int getTimeoutMs() {
		// Zero falls back to the 10000 ms default; other values pass through.
		return (timeInMs == 0) ? HttpDataSource.HTTP_DEFAULT_TIME_OUT : timeInMs;
	}

	@Override
	public String getRequestMethod() {
		return HttpDataSource.RequestMethod.POST;
	}

	@Override
	public Map<String, String> getHeaders() {
		// The form-urlencoded Content-Type with charset UTF-8 is added only when no map was set; a
		// map given to setHeaders replaces it entirely, so it must carry its own Content-Type.
		if (headersMap == null) {
	        headersMap = new HashMap<String, String>();
	        headersMap.put(DEFAULT_HEADER_CONTENT_TYPE,
	        		new StringBuilder("application/x-www-form-urlencoded; charset=")
	        		.append(getParamsEncoding()).toString());
		}
		return headersMap;
	}
	
	protected String getParamsEncoding() {
		return DEFAULT_PARAMS_ENCODING;
	}
	
	/* (non-Javadoc)
	 * @see com.mellelio.sdk.lightvolley.HttpPostDataSource#getBody()
	 */
	@Override
	public byte[] getBody() {
        // A null body yields a new empty array, so callers never receive null.
        return postBody == null ? new byte[0] : postBody;
	}
}
