/*
 * Runs one GET built by createInstGet on a static fixed-size pool and reports the outcome through
 * overridable hooks instead of a callback. Subclasses override onPreExecute, onSuccess and
 * onError, and addTask hands the instance to the pool, which calls run() on a worker thread. The
 * body must be a JSON object. Success follows the same "result"/meta.code rules as
 * JSONRequestTask's object branch, without its gzip, array or "isSuccessful" handling. Any
 * exception, including one thrown from a hook, ends in onError.
 */
package com.sydaro.connect;

import android.text.TextUtils;

import com.sydaro.app.MobbApp;
import com.sydaro.util.MyLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The executor uses this only as a Runnable; start() is not called in this code.
 */
public class JsonRequestThread extends Thread {
	protected HttpRequestBase requestBase;
	private static ExecutorService executor;
	protected boolean checkResult;

	/**
	 * The pool is built lazily on the first call. The null check is unsynchronized.
	 */
	public static void addTask(JsonRequestThread thread) {
		if (executor == null) {
			initExecutor();
		}
		executor.execute(thread);
	}

	private static void initExecutor() {
		executor = Executors.newFixedThreadPool(MobbApp.THREAD_NUMBER);
	}

	/**
	 * Interrupts running workers and discards queued ones, then starts a fresh pool.
	 */
	public static void clearQueue() {
		if (executor != null)
			executor.shutdownNow();
		initExecutor();
	}

	/**
	 * The URL, including the access token and params, is fixed here at construction, not when
	 * run() executes.
	 */
	public JsonRequestThread(String resourcePath,
			HashMap<String, Object> params, boolean checkResult) {
		requestBase = Request.createInstGet(resourcePath, params);
		this.checkResult = checkResult;
	}

	@Override
	public void run() {
		boolean success = false;
		Response response = null;
		int errorCode = 0;
		String errorMessage = "";
		try {
			// Runs on the pool thread. An exception here skips the request and goes straight to
			// onError.
			onPreExecute();
			HttpResponse r = Request.getThreadSafeClient().execute(requestBase);
			HttpEntity entity = r.getEntity();
			String responseString = EntityUtils.toString(entity);
			// A non-object body, such as a JSON array, throws here and is reported through
			// onError.
			JSONObject respJSON = new JSONObject(responseString);
			response = new Response(respJSON);
			response.setTag(requestBase.getURI().toString());

			if (!checkResult) {
				if (!respJSON.has("result")) {
					success = true;
				}
			}

			if (checkResult) {
				String result = respJSON.optString("result");
				if (!TextUtils.isEmpty(result) && result.equals("ok")) {
					success = true;
				} else {
					if (respJSON.has("code")) {
						errorCode = respJSON.getInt("code");
					}
					if (respJSON.has("error_code")) {
						success = false;
						errorCode = respJSON.getInt("error_code");
					}
				}
			} else {
				// A missing "meta" throws. The catch then reports an error and returns, even if
				// success was already set above.
				JSONObject metaJSON = respJSON.getJSONObject("meta");
				String code = metaJSON.getString("code");
				if (code.equals("200")) {
					success = true;
				} else {
					try {
						success = false;
						errorCode = Integer.valueOf(code);
					} catch (NumberFormatException nfe) {
						success = false;
						errorCode = 0;
					}
				}

				// The content is consumed only on this meta branch.
				entity.consumeContent();
			}
		} catch (Exception e) {
			MyLog.e(this, e.getMessage());
			errorMessage = e.getMessage();
			invokeOnError(response, errorCode, errorMessage);
			return;
		}
		// An exception thrown by onSuccess is also turned into onError, so both hooks can run for
		// one request.
		try {

			if (success) {
				onSuccess(response);
			}
			if (!success) {
				invokeOnError(response, errorCode, errorMessage);
			}
		} catch (Exception e) {
			MyLog.e(this, e.getMessage());
			errorMessage = e.getMessage();
			invokeOnError(response, errorCode, errorMessage);
		}

	}

	protected void onPreExecute() {

	}

	protected void onSuccess(Response response) {

	}

	protected void onError(MobbError error) {

	}

	/**
	 * Builds the MobbError; a 401 code triggers a relogin before the onError hook runs.
	 */
	private void invokeOnError(Response response, int errorCode,
			String errorMessage) {
		/** if the requested http response go a error **/
		MobbError error = new MobbError();
		if (response != null) {
			JSONObject respJSON = response.getJsonResult();
			error.setJson(respJSON);
		}
		error.setErrorCode(errorCode);
		error.setMessage(errorMessage);
		if (error.getErrorCode() == HttpStatus.SC_UNAUTHORIZED){
			MobbApp.relogin();
		}

		onError(error);
	}

}
