package com.mellelio.sdk.lightvolley;

import java.util.Map;

/**
 * Describes one request for the HTTP stacks: its URL, method, timeout and headers.
 */
public interface HttpDataSource {
	public interface RequestMethod {
		String GET = "GET";
		String POST = "POST";
	}

	/**
	 * 10 s. Implementations use it when the timeout is left at 0.
	 */
	public static final int HTTP_DEFAULT_TIME_OUT = 10 * 1000;

	/**
	 * @return The request url.
	 */
	public String getUrl();
	
	/**
	 * @return The request method.
	 */
	public String getRequestMethod();

	/**
	 * @return Get the time out in ms.
	 */
	public int getTimeoutMs();

	/**
	 * @return Get the headers.
	 */
	public Map<String, String> getHeaders();
}
