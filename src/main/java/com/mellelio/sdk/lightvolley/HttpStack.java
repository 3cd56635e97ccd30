/*
 * Single-method abstraction HttpTask uses to send one request.
 */
package com.mellelio.sdk.lightvolley;

import org.apache.http.HttpResponse;

public interface HttpStack {
	/**
	 * 仅仅负责发送请求，返回response，没有任何处理；
	 * @return 网络可能返回response为null
	 */
	HttpResponse performRequest();
}
