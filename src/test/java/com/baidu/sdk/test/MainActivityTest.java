/*
 * Drives the sample activity under Robolectric against a local server process that is started once
 * for the class. Each test clicks a button or posts directly, then uses await to wait until the
 * main thread shows the reply. The tests cover the echoed GET, the failure code with no network,
 * the driver id saved after registration, and a multipart body that the server splits back into
 * its fields.
 */
package com.baidu.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.seclab.sdk.lightvolley.R;
import com.mellelio.sdk.NetHandler.AnalyticsAgentImp;
import com.mellelio.sdk.lightvolley.HttpPostDataSourceImp;
import com.mellelio.sdk.lightvolley.HttpPostUtil;
import com.mellelio.sdk.lightvolley.HttpTaskResponse;
import com.mellelio.sdk.lightvolley.TaskListener;
import com.mellelio.sdk.lightvolley.TaskResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * The sample under Robolectric against the stand-in server. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String GET_ECHO = "GET /WebObjects/iTunesConnect.woa\n";
	private static Process server;
	/**
	 * Field initializers run for each test instance, so every test starts with a fresh activity
	 * and an empty result text.
	 */
	private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private final TextView result = activity.findViewById(R.id.tv_result);

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		// waitFor returns only after the process has ended, so its ports are free before another
		// class starts its own server.
		server.destroy();
		server.waitFor();
	}

	/** Runs the main looper until done holds, as the app's main thread would. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds; each round idles the main looper so that
		// listener callbacks posted there can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void startsWithTwoButtonsAndAResultText() {
		assertEquals("GET", ((Button) activity.findViewById(R.id.btn_get_request)).getText().toString());
		assertEquals("POST", ((Button) activity.findViewById(R.id.btn_post_request)).getText().toString());
		assertEquals("", result.getText().toString());
	}

	@Test
	public void getShowsTheEchoAndRestartsTheStoppedQueue() throws InterruptedException {
		for (int click = 0; click < 2; click++) {
			result.setText("");
			activity.findViewById(R.id.btn_get_request).performClick();
			await(() -> result.getText().toString().startsWith(GET_ECHO));
			// The queue has stopped by the time the reply is shown, and the second round shows
			// that a later click still gets an answer.
			assertFalse(activity.taskQueue.isRunning());
		}
	}

	@Test
	public void getWithoutNetworkShows420() throws InterruptedException {
		// With no active network, the click must end in the failure text that carries code 420.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_get_request).performClick();
		await(() -> result.getText().toString().equals("失败了，错误码: 420"));
	}

	@Test
	public void postRegistersAndSavesTheDriverId() throws InterruptedException {
		activity.findViewById(R.id.btn_post_request).performClick();
		// The server numbers drivers from 1, so any value above the default 0 shows that a reply
		// was saved.
		await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("driver_id", 0) > 0);
	}

	@Test
	public void multipartUploadEchoesEveryFieldAndReadableFile() throws Exception {
		File file = new File(activity.getFilesDir(), "test.png");
		Files.write(file.toPath(), new byte[10]);
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_id", "1233");
		params.put("token", "reffdaf");
		Map<String, File> files = new HashMap<String, File>();
		files.put("img", file);
		// This path does not exist, so getFileParams drops it and the echo has no line for it.
		files.put("missing", new File("sample.jpg"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(HttpPostUtil.getStringParams(params));
		body.write(HttpPostUtil.getFileParams(files));
		body.write(HttpPostUtil.getParamEnd());
		String url = "http://api.dev.sample-vendor.example/driver/upload_task_img?pad_id=1002";
		HttpPostDataSourceImp provider = new HttpPostDataSourceImp(url);
		provider.setHeaders(HttpPostUtil.getMultiPartFormtRequestProperties());
		provider.setBody(body.toByteArray());
		final String[] echo = new String[1];
		// post sends to the provider's own url; the url given to sharedInstance matters only for
		// postBinary.
		AnalyticsAgentImp.sharedInstance(activity, url).post(provider, new TaskListener() {
			public void onSuccess(TaskResponse response) {
				echo[0] = new String(((HttpTaskResponse) response).data);
			}

			public void onFailure(int errorCode, String rawBody) {
				// Recording failures as well lets await finish either way, and the assertions
				// below then show what came back.
				echo[0] = errorCode + rawBody;
			}
		});
		await(() -> echo[0] != null);
		String[] lines = echo[0].split("\n");
		assertEquals("POST /driver/upload_task_img?pad_id=1002", lines[0]);
		// The request line plus one line each for task_id, token and img; the missing file adds
		// none.
		assertEquals(4, lines.length);
		assertTrue(echo[0].contains("\ntask_id=1233\n"));
		assertTrue(echo[0].contains("\ntoken=reffdaf\n"));
		assertTrue(echo[0].contains("\nimg: test.png (10 bytes)\n"));
	}
}
