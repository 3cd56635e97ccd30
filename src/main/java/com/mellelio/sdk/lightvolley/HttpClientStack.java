/*
 * Sends one request with a fresh Apache HttpClient per call and returns the raw response, or null
 * when sending fails. Connect and read timeouts both take the data source's single timeout, and
 * HTTPS on port 443 checks certificates against the key store from EasyX509TrustManager. Only the
 * data source's type picks the verb: a post data source sends its body as a POST, and anything
 * else sends a GET with no body.
 */
package com.mellelio.sdk.lightvolley;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends the request with Apache HttpClient, for platforms before Gingerbread. HTTPS trusts the
 * key store that EasyX509TrustManager loads from the asset set by setHttpsBKS.
 */
@SuppressWarnings("deprecation")
public class HttpClientStack implements HttpStack {
	private final HttpDataSource dataSource;

	public HttpClientStack(Context context, HttpDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public HttpResponse performRequest() {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), dataSource.getTimeoutMs());
			HttpConnectionParams.setSoTimeout(client.getParams(), dataSource.getTimeoutMs());
			// Registering under "https" replaces the client's default scheme, so certificate
			// checks use that key store instead of the platform's.
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https",
					new SSLSocketFactory(EasyX509TrustManager.getDefaultKeyStore()), 443));
			HttpRequestBase request;
			if (dataSource instanceof HttpPostDataSource) {
				HttpPost post = new HttpPost(dataSource.getUrl());
				post.setEntity(new ByteArrayEntity(((HttpPostDataSource) dataSource).getBody()));
				request = post;
			} else {
				request = new HttpGet(dataSource.getUrl());
			}
			for (Map.Entry<String, String> header : dataSource.getHeaders().entrySet())
				request.addHeader(header.getKey(), header.getValue());
			return client.execute(request);
		} catch (IOException | GeneralSecurityException e) {
			// Both failures end in null, so callers must treat null as a failed request.
			e.printStackTrace();
			return null;
		}
	}
}
