/*
 * Marker interface for GET request sources; adds nothing to HttpDataSource.
 */
package com.mellelio.sdk.lightvolley;

public interface HttpGetDataSource extends HttpDataSource {

}
