/*
 * Task that performs one HTTP request described by an HttpDataSource and reports the result to a
 * TaskListener. run checks connectivity, picks a stack by SDK level, sends the request, and turns
 * the status, body and headers into an HttpTaskResponse stored in networkResponse.
 * postNetworkResponse then posts a runnable to the main-looper handler, which reads that field and
 * calls onSuccess for status 200 or onFailure otherwise, so the field is written on the thread
 * running the task and read on the main thread.
 */
package com.mellelio.sdk.lightvolley;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mellelio.sdk.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * An http task
 * 仅负责发起post或者get请求，没有其他任何处理逻辑；
 */
public class HttpTask extends Task {
	protected HttpDataSource httpContentProvider;
	protected TaskListener listener;
	/**
	 * Stays null when there is no network or no response, which the posted runnable turns into
	 * failure code 420.
	 */
	protected HttpTaskResponse networkResponse;
	private Context context;
	private static Handler sMainLooperHandler;
    /**
     * Create an http task
     * 
     * @param httpContentProvider
     *            The source which describes the request.
     * @param listener
     *            The listener which will be called when the task finished.
     */
    public HttpTask(Context context, HttpDataSource httpContentProvider, TaskListener listener) {
    	this.listener = listener;
    	this.httpContentProvider = httpContentProvider;
    	// With a null context the task keeps none, so isNetworkAvailable returns false and every
    	// run ends in a 420 failure.
    	if (context != null) {
    		this.context = context.getApplicationContext();
    	}
    }
    @Override
    public void run() {
    	if (Constants.isLocalLogEnabled())
    		Log.d("Yees", "HttpTask run");
    	// No request is made; the listener gets 420 with an empty body.
    	if (!isNetworkAvailable(context)) {
    		networkResponse = null;
    		postNetworkResponse();
    		return;
    	}
    	HttpStack httpStack = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	httpStack = new HttpURLConnectionStack(context, this.httpContentProvider);
        } else {
            // Prior to Gingerbread, HttpUrlConnection was unreliable.
        	httpStack = new HttpClientStack(context, this.httpContentProvider);
        }
        final HttpResponse response = httpStack.performRequest();
        // A null response skips building a result, so networkResponse keeps its earlier value,
        // null on a first run.
        if (response != null) {
	        final StatusLine statusLine = response.getStatusLine();
	        byte[] responseContents = null;
	        final HttpEntity entity = response.getEntity();
	        // entityToBytes can return null when there is no stream or on a read error. Then a 200
	        // is reported as no response (420), while onFailure gets an empty body.
	        if (entity != null)
	        	responseContents = entityToBytes(entity);
	        else 
	        	responseContents = new byte[0];
	        // For example, a 404 whose body could not be read still gets a response with data
	        // null, and postNetworkResponse then passes an empty string to onFailure.
	        if (responseContents != null || statusLine.getStatusCode() != HttpURLConnection.HTTP_OK)
	        	networkResponse = new HttpTaskResponse(statusLine.getStatusCode(),
	        	                        responseContents,
	        	                        convertHeaders(response.getAllHeaders()));
        }
        postNetworkResponse();
    }
    
    /**
     * A header name repeated in the array keeps only its last value.
     */
    public static Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < headers.length; i++) {
            result.put(headers[i].getName(), headers[i].getValue());
        }
        return result;
    }
    
    /**
     * Copies the stream in 1024-byte chunks; returns null for a missing stream or any read
     * exception, and consumes the entity in finally, logging a failure there only when local
     * logging is on.
     */
    public static byte[] entityToBytes(HttpEntity entity) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] ret = null;
        try {
            InputStream in = entity.getContent(); 
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[1024];
            int count = -1;
            while((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            ret = bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
        	try {
        		if (bytes != null)
        			bytes.close();
		        entity.consumeContent();
			} catch (IOException e) {
				if (Constants.isLocalLogEnabled())
					Log.d("Yees", "Error occured when calling consumingContent");
			}
        }
        return ret;
    }

    /**
     * 请求结束后调用，将结果发布到UI线程
     */
    protected void postNetworkResponse() {
    	// Listener callbacks run on the main thread, whatever thread called run.
    	getMainLooperHandler().post(new Runnable(){
			@Override
			public void run() {
				if (Constants.isLocalLogEnabled())
					Log.d("Yees", "HttpTask postNetworkResponse");
		        if (HttpTask.this.listener == null)
		        	return;
		        if (HttpTask.this.networkResponse == null) {
    				HttpTask.this.listener.onFailure(420, "");
		        	return;
		        }
	    		// Only 200 counts as success; a 201 or 204 goes to onFailure with its status code
	    		// and body text.
	    		if (HttpTask.this.networkResponse.statusCode == HttpURLConnection.HTTP_OK)
					HttpTask.this.listener.onSuccess(HttpTask.this.networkResponse);
	    		else {
	    			String res = "";
	    			if (HttpTask.this.networkResponse.data != null)
	    				res = new String(HttpTask.this.networkResponse.data);
	    			HttpTask.this.listener.onFailure(HttpTask.this.networkResponse.statusCode, res);
	    		}
			}
    	});
    }

	@Override
    public String toString() {
    	if (null == httpContentProvider)
    		return super.toString();
    	// The URL is exposed only when local logging is enabled; otherwise the text is empty.
    	if (Constants.isLocalLogEnabled())
    		return String.format("task with url: %s", this.httpContentProvider.getUrl());
    	return "";
    }

    public static Handler getMainLooperHandler() {
        if (sMainLooperHandler == null) {
            sMainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return sMainLooperHandler;
    }
    
	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An exception from getActiveNetworkInfo, such as a missing network-state permission, is
		// treated as no network.
		try {
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
