/*
 * Keeps one process-wide agent whose single task queue carries every post. sharedInstance creates
 * the agent on first use and overwrites its context and url on every call, so postBinary sends to
 * the latest caller's url. post hands the caller's provider to the queue unchanged, and postBinary
 * only builds such a provider before calling post.
 */
package com.mellelio.sdk.NetHandler;

import android.content.Context;

import com.mellelio.sdk.lightvolley.HttpPostDataSource;
import com.mellelio.sdk.lightvolley.HttpPostDataSourceImp;
import com.mellelio.sdk.lightvolley.HttpTask;
import com.mellelio.sdk.lightvolley.LightVolley;
import com.mellelio.sdk.lightvolley.TaskListener;
import com.mellelio.sdk.lightvolley.TaskQueue;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAgentImp implements AnalyticsAgent {
	private static AnalyticsAgentImp sInstance;
	private final TaskQueue taskQueue = LightVolley.newTaskQueue();
	private Context context;
	private String url;

	private AnalyticsAgentImp() {
	}

	/**
	 * @return The one shared agent, now set to this url and the application context.
	 */
	public static synchronized AnalyticsAgentImp sharedInstance(Context context, String url) {
		if (sInstance == null)
			sInstance = new AnalyticsAgentImp();
		// Taking the application context keeps the agent from holding on to the Activity or
		// Service a caller passed in.
		sInstance.context = context.getApplicationContext();
		sInstance.url = url;
		return sInstance;
	}

	@Override
	public void post(HttpPostDataSource provider, TaskListener listener) {
		taskQueue.add(new HttpTask(context, provider, listener));
	}

	@Override
	public void postBinary(byte[] data, TaskListener listener) {
		HttpPostDataSourceImp provider = new HttpPostDataSourceImp(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/octet-stream");
		provider.setHeaders(headers);
		provider.setBody(data);
		post(provider, listener);
	}
}
