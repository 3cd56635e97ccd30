/*
 * Mutable GET request description: the URL is fixed at construction, while timeout and headers can
 * be set later and get defaults when unset.
 */
package com.mellelio.sdk.lightvolley;

import java.util.HashMap;
import java.util.Map;

public class HttpGetDataSourceImp implements HttpGetDataSource {

	private final String serverUrl;
	private int timeInMs;
	private Map<String, String> headersMap;
	
	public HttpGetDataSourceImp(String url) {
		serverUrl = url;
	}

	public void setTimeoutMs(int theTimeInMs) {
		timeInMs = theTimeInMs;
	}
	
	public void setHeaders(Map<String, String> headers) {
		headersMap = headers;
	}

	/* (non-Javadoc)
	 * @see com.mellelio.sdk.lightvolley.HttpDataSource#getRequestMethod()
	 */
	@Override
	public String getRequestMethod() {
		return HttpDataSource.RequestMethod.GET;
	}

	@Override
	public String getUrl() {
		return serverUrl;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Creates and keeps an empty map on first call, so later callers share the same mutable
		// map.
		if (headersMap == null)
			headersMap = new HashMap<String, String>();
		return headersMap;
	}

	/* (non-Javadoc)
	 * @see com.mellelio.sdk.lightvolley.HttpDataSource#getTimeoutMs()
	 */
	@Override
	public int getTimeoutMs() {
		// Zero means unset and becomes 10000 ms; any other value, even a negative one, is returned
		// unchanged.
		return (timeInMs == 0) ? HttpDataSource.HTTP_DEFAULT_TIME_OUT : timeInMs;
	}
}
