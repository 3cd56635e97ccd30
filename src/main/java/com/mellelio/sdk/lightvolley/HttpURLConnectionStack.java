/*
 * Sends one request through HttpURLConnection and repackages the reply as an Apache
 * BasicHttpResponse, so callers read results from both stacks the same way. The method comes from
 * the data source, and a post data source's body is written before the status is read. The entity
 * wraps the live connection stream, so the caller reads the body after this returns. Null means
 * the request failed or the reply had no valid status.
 */
package com.mellelio.sdk.lightvolley;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends the request with HttpURLConnection. HTTPS trusts the key store that
 * EasyX509TrustManager loads from the asset set by setHttpsBKS.
 */
public class HttpURLConnectionStack implements HttpStack {
	private final HttpDataSource dataSource;

	public HttpURLConnectionStack(Context context, HttpDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public HttpResponse performRequest() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(dataSource.getUrl()).openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Each HTTPS request gets its own TLS context whose only trust manager is
				// EasyX509TrustManager.
				sslContext.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
			}
			connection.setConnectTimeout(dataSource.getTimeoutMs());
			connection.setReadTimeout(dataSource.getTimeoutMs());
			connection.setUseCaches(false);
			connection.setRequestMethod(dataSource.getRequestMethod());
			for (Map.Entry<String, String> header : dataSource.getHeaders().entrySet())
				connection.addRequestProperty(header.getKey(), header.getValue());
			if (dataSource instanceof HttpPostDataSource) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(((HttpPostDataSource) dataSource).getBody());
				out.close();
			}
			// Reading the status sends the request, so the body must be written before this; -1
			// means no valid HTTP status line came back.
			int statusCode = connection.getResponseCode();
			if (statusCode == -1)
				return null;
			BasicHttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1),
					statusCode, connection.getResponseMessage());
			BasicHttpEntity entity = new BasicHttpEntity();
			// For codes of 400 and up, getInputStream throws, so the body is read from the error
			// stream instead.
			entity.setContent(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
			entity.setContentLength(connection.getContentLength());
			entity.setContentType(connection.getContentType());
			response.setEntity(entity);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The entry with a null key holds the status line; only the first value of each
				// header is copied.
				if (header.getKey() != null)
					response.addHeader(header.getKey(), header.getValue().get(0));
			}
			return response;
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
