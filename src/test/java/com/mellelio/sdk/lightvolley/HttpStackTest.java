/*
 * Checks both HTTP stacks and HttpTask's reporting over real sockets. Both stacks must return
 * identical bytes for the same HTTPS GET. A 400 reply must reach onFailure with its code and body,
 * and a 200 reply whose body breaks off must count as a failure.
 */
package com.mellelio.sdk.lightvolley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
	private static Process server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}

	private static byte[] body(HttpStack stack) {
		HttpResponse response = stack.performRequest();
		assertEquals(200, response.getStatusLine().getStatusCode());
		// The entity is read after performRequest returns, which works because the stacks hand
		// back the live response stream.
		return HttpTask.entityToBytes(response.getEntity());
	}

	@Test
	public void httpClientStackGetsTheSameEchoAsTheOtherStack() {
		EasyX509TrustManager.setHttpsBKS(context, "tclient.bks", "BKS_PASSWORD_PLACEHOLDER");
		HttpGetDataSourceImp source = new HttpGetDataSourceImp("https://itunesconnect.apple.com/WebObjects/iTunesConnect.woa");
		// The same source object serves both stacks, so a data source must be reusable across
		// requests.
		byte[] expected = body(new HttpURLConnectionStack(context, source));
		assertTrue(new String(expected, StandardCharsets.UTF_8).startsWith("GET /WebObjects/iTunesConnect.woa\n"));
		assertArrayEquals(expected, body(new HttpClientStack(context, source)));
	}

	private Object[] runTask(HttpDataSource source) {
		final Object[] failure = new Object[2];
		HttpTask task = new HttpTask(context, source,
				new TaskListener() {
					public void onSuccess(TaskResponse response) {
					}

					public void onFailure(int errorCode, String rawBody) {
						failure[0] = errorCode;
						failure[1] = rawBody;
					}
				});
		// run() is called on the test thread and skips the queue; idling the main looper then
		// delivers the listener call that HttpTask posts there.
		task.run();
		shadowOf(Looper.getMainLooper()).idle();
		return failure;
	}

	@Test
	public void nonOkReplyReachesOnFailureWithItsCodeAndBody() {
		// No form fields are posted, so the server's register handler answers 400 with a code 1
		// JSON body.
		Object[] failure = runTask(new HttpPostDataSourceImp("http://api.dev.sample-vendor.example/driver/register"));
		assertEquals(400, failure[0]);
		assertTrue(((String) failure[1]).startsWith("{\"code\":1"));
	}

	@Test
	public void okReplyWhoseBodyBreaksOffIsAFailure() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = listener.accept()) {
					// The chunk header promises 5 bytes but only 4 are sent before the socket
					// closes, so reading the body fails after a 200 status.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\npart".getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			Object[] failure = runTask(new HttpGetDataSourceImp("http://localhost:" + listener.getLocalPort() + "/"));
			// A body that cannot be read is reported as code 420 with an empty raw body.
			assertEquals(420, failure[0]);
			assertEquals("", failure[1]);
		}
	}
}
