/*
 * Contract for queueing HTTP posts: post sends a request the caller built, while postBinary wraps
 * raw bytes for the agent's own URL.
 */
package com.mellelio.sdk.NetHandler;

import com.mellelio.sdk.lightvolley.HttpPostDataSource;
import com.mellelio.sdk.lightvolley.TaskListener;

/**
 * Sends requests through a task queue. The listener gets the outcome on the main thread.
 */
public interface AnalyticsAgent {
	public void post(HttpPostDataSource provider, TaskListener listener);

	/**
	 * Posts the bytes to the agent's URL as application/octet-stream.
	 */
	public void postBinary(byte[] data, TaskListener listener);
}
