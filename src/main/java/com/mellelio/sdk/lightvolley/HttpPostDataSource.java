package com.mellelio.sdk.lightvolley;

/**
 * A POST source that also supplies the request body bytes.
 */
public interface HttpPostDataSource extends HttpDataSource {

	/**
	 * @return Get the body for the request.
	 */
	public byte[] getBody();
}
