/*
 * Test activity that drives the networking SDK from two buttons. The GET button wraps a URL in an
 * HttpGetDataSourceImp and queues an HttpTask on this activity's own TaskQueue, with the activity
 * itself as TaskListener, so results arrive in onSuccess or onFailure and are shown in the result
 * TextView. The POST button runs testRegister, which sends a RegisterProtocol body through an
 * AnalyticsAgent and hands the reply back to the protocol. onCreate must configure the trust store
 * before any request, and onDestroy stops the queue.
 */
package com.baidu.sdk.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.seclab.sdk.lightvolley.R;
import com.mellelio.sdk.NetHandler.AnalyticsAgent;
import com.mellelio.sdk.NetHandler.AnalyticsAgentImp;
import com.mellelio.sdk.lightvolley.EasyX509TrustManager;
import com.mellelio.sdk.lightvolley.HttpGetDataSourceImp;
import com.mellelio.sdk.lightvolley.HttpPostDataSourceImp;
import com.mellelio.sdk.lightvolley.HttpPostUtil;
import com.mellelio.sdk.lightvolley.HttpTask;
import com.mellelio.sdk.lightvolley.HttpTaskResponse;
import com.mellelio.sdk.lightvolley.LightVolley;
import com.mellelio.sdk.lightvolley.TaskListener;
import com.mellelio.sdk.lightvolley.TaskQueue;
import com.mellelio.sdk.lightvolley.TaskResponse;
import com.mellelio.sdk.protocols.ProtocolUtils;
import com.mellelio.sdk.protocols.driver.RegisterProtocol;
import com.mellelio.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements TaskListener {
    private static final String REQUE_URL_STRING = "https://itunesconnect.apple.com/WebObjects/iTunesConnect.woa";
	/**
	 * Ten seconds in milliseconds (10 * 1000 = 10000), the same value as
	 * HttpDataSource.HTTP_DEFAULT_TIME_OUT.
	 */
	private static final int HTTP_TIME_OUT = 10 * 1000;
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	/**
	 * Created and already started when the activity instance is built, because
	 * LightVolley.newTaskQueue calls start before returning; each activity instance owns its own
	 * queue.
	 */
	TaskQueue taskQueue = LightVolley.newTaskQueue();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Stores the asset name and password in EasyX509TrustManager's static fields along with
		// the application context; until this runs, EasyX509TrustManager.getDefaultKeyStore
		// returns null because the default password is empty.
		EasyX509TrustManager.setHttpsBKS(getApplicationContext(),"tclient.bks", "BKS_PASSWORD_PLACEHOLDER");
        Button btn = findViewById(R.id.btn_get_request);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // A fresh source per click; no headers are set, so getHeaders hands the stack an
                // empty map, and the explicit timeout makes getTimeoutMs return 10000 rather than
                // the zero fallback.
                HttpGetDataSourceImp provider = new HttpGetDataSourceImp(REQUE_URL_STRING);
                provider.setTimeoutMs(HTTP_TIME_OUT);
                // The task keeps only the application context, but the activity is still
                // referenced as the listener until the posted callback runs.
                taskQueue.add(new HttpTask(MainActivity.this.getApplicationContext(), provider,
                    		MainActivity.this));
            }
        });
        btn = findViewById(R.id.btn_post_request);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	testRegister();
            }

			private void testHttps() {
				AnalyticsAgent agent = AnalyticsAgentImp.sharedInstance(MainActivity.this.getApplicationContext(), REQUE_URL_STRING);
            	Map<String, String> params = new HashMap<String, String>();
                params.put("task_id", "1233");
                params.put("token", "reffdaf");
                params.put("sign", "reffdaf");
                Map<String, File> fileMaps = new HashMap<String, File>();
                fileMaps.put("img", new File("sample.jpg"));
                ByteArrayBuffer bAos = new ByteArrayBuffer(256);
        		byte[] byteStr = HttpPostUtil.getStringParams(params);
        		bAos.append(byteStr, 0, byteStr.length);
        		byteStr = HttpPostUtil.getFileParams(fileMaps);
        		bAos.append(byteStr, 0, byteStr.length);
        		byteStr = HttpPostUtil.getParamEnd();
        		bAos.append(byteStr, 0, byteStr.length);
        		byte[] reData = bAos.toByteArray();
        		Log.d("Test", new String(bAos.toByteArray()));
            	HttpPostDataSourceImp provider = new HttpPostDataSourceImp(REQUE_URL_STRING);
                provider.setHeaders(HttpPostUtil.getMultiPartFormtRequestProperties());
                Log.d("Test", "post: " + new String(reData));
                provider.setBody(reData);
                agent.post(provider, new TaskListener() {
                    public void onSuccess(TaskResponse response) {
                    	if (response instanceof HttpTaskResponse) {
                    		byte[] responseData = ((HttpTaskResponse)response).data;
                    		String result = new String(responseData);
                    		Log.d("Test", "result: " + result);
                    		Toast.makeText(MainActivity.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    	}
                    }
            		@Override
            		public void onFailure(int errorCode, String rawBody) {
            			Log.d("Test", rawBody + "errorCode: " + errorCode);
            		}
                });
			}
			
			private void testUploadFile() {
				String url = "http://api.dev.sample-vendor.example/driver/upload_task_img?pad_id=1002";
				AnalyticsAgent agent = AnalyticsAgentImp.sharedInstance(MainActivity.this.getApplicationContext(), url);
            	Map<String, String> params = new HashMap<String, String>();
                params.put("task_id", "1233");
                params.put("token", "reffdaf");
                String sign = ProtocolUtils.getSign(params, Utils.getLocalMacAddressFromIP(getApplicationContext()), "SIGN_KEY_PLACEHOLDER");
                params.put("sign", sign);
                File f = new File(getApplicationContext().getFilesDir() + "/test.png");
                try {
                    f.createNewFile();
                	FileOutputStream fs=new FileOutputStream(f);
                    byte[] buffer = new byte[200 << 10];
                    buffer[0] = 'B';
                    buffer[buffer.length - 1] = 'E';
                    fs.write(buffer);
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, File> fileMaps = new HashMap<String, File>();
                fileMaps.put("img", new File("sample.jpg"));
                ByteArrayBuffer bAos = new ByteArrayBuffer(256);
        		byte[] byteStr = HttpPostUtil.getStringParams(params);
        		bAos.append(byteStr, 0, byteStr.length);
        		byteStr = HttpPostUtil.getFileParams(fileMaps);
        		bAos.append(byteStr, 0, byteStr.length);
        		byteStr = HttpPostUtil.getParamEnd();
        		bAos.append(byteStr, 0, byteStr.length);
        		byte[] reData = bAos.toByteArray();
        		Log.d("Test", new String(bAos.toByteArray()));
            	HttpPostDataSourceImp provider = new HttpPostDataSourceImp(url); 
                provider.setHeaders(HttpPostUtil.getMultiPartFormtRequestProperties());
                Log.d("Test", "post: " + new String(reData));
                provider.setBody(reData);
                agent.post(provider, new TaskListener() {
                    public void onSuccess(TaskResponse response) {
                    	if (response instanceof HttpTaskResponse) {
                    		byte[] responseData = ((HttpTaskResponse)response).data;
                    		String result = new String(responseData);
                    		Log.d("Test", "result: " + result);
                    		Toast.makeText(MainActivity.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    	}
                    }
            		@Override
            		public void onFailure(int errorCode, String rawBody) {
            			Log.d("Test", rawBody + "errorCode: " + errorCode);
            		}
                });
			}
        });
	}

	/**
	 * Sends the register request: the AnalyticsAgent is obtained for the protocol's URL, the URL
	 * is logged, and the protocol's bytes are posted as the body. The protocol is final so the
	 * anonymous listener can pass the response bytes back to protocol.handleResponse before the
	 * text is logged; failures are only logged.
	 */
	private void testRegister() {
		final RegisterProtocol protocol = new RegisterProtocol(getApplicationContext(), "", 1);
		String url = protocol.getUrl();
		AnalyticsAgent agent = AnalyticsAgentImp.sharedInstance(getApplicationContext(), url);
		Log.d("Test", url);
		agent.postBinary(protocol.getBytes(), new TaskListener() {
            public void onSuccess(TaskResponse response) {
            	if (response instanceof HttpTaskResponse) {
            		byte[] responseData = ((HttpTaskResponse)response).data;
            		protocol.handleResponse(responseData);
            		String result = new String(responseData);
            		Log.d("Test", "result: " + result);
            	}
            }
    		@Override
    		public void onFailure(int errorCode, String rawBody) {
    			Log.d("Test", rawBody + "errorCode: " + errorCode);
    		}
        });
	}
	
	@Override
	protected void onDestroy() {
		// Stops this activity's queue before the superclass teardown runs.
		taskQueue.stop();
		super.onDestroy();
	}

	@Override
    public void onSuccess(final TaskResponse response) {
		// Only HttpTaskResponse carries a body, so other response types are ignored; the
		// instanceof check also rejects null, leaving only the data field to check below.
		if (! (response instanceof HttpTaskResponse))
			return;
		HttpTaskResponse networkResponse = (HttpTaskResponse)response;
		if (networkResponse != null && networkResponse.data != null) {
			TextView tView = findViewById(R.id.tv_result);
			// Decodes the body with the platform default charset.
			tView.setText(new String(networkResponse.data));
			if(taskQueue.size() == 0){
				taskQueue.stop();
			}
		}
	}

	@Override
	public void onFailure(final int errorCode, final String rawBody) {
		// Both callbacks run on the main thread because HttpTask posts them through the
		// main-looper handler, so touching the view here is allowed.
		TextView tView = findViewById(R.id.tv_result);
		String msg = rawBody;
		// HttpTask reports a missing network or a missing response as code 420 with an empty body,
		// so that case shows the formatted message with 420 in place of %d; a non-empty body is
		// shown as is.
		if (TextUtils.isEmpty(rawBody)) {
			msg = String.format(Locale.getDefault(), "失败了，错误码: %d", errorCode);
		}
		tView.setText(msg);
	}
}
