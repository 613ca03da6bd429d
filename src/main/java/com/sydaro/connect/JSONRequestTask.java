/*
 * Runs one queued HTTP request and turns the response body into a Response, a success flag and an
 * error code, which are then passed to a RequestCallback. addTask builds the static pool on first
 * use and submits a new task with exec(executor). doInBackground fills the inherited success,
 * errorCode and errorMessage fields, and onPostExecute reads them to call either onSuccess or
 * onError. A top-level JSON array always counts as success; a JSON object is judged by its
 * "result" field or by meta.code, depending on checkResult. Every task shares the static pool,
 * queue and thread counter until clearQueue replaces the pool.
 */
package com.sydaro.connect;

import android.text.TextUtils;

import com.sydaro.app.MobbApp;
import com.sydaro.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequestTask extends RequestTask {
	/**
	 * Set per task. When true, the "result" field must equal "ok". When false, meta.code must be
	 * "200".
	 */
	private boolean checkResult;
	private static ThreadPoolExecutor executor;
	/**
	 * initExecutor reads this as seconds, so changing it only affects pools built afterwards.
	 */
	public static long KEEP_ALIVE_TIME = 1000;
	/**
	 * Unbounded, so requests beyond THREAD_NUMBER running at once wait here. Every pool built by
	 * initExecutor reuses this same queue.
	 */
	private static BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * The counter is static and never resets, so numbering continues across pools recreated by
	 * clearQueue.
	 */
	private static ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * The pool is created lazily on the first call. The null check is not synchronized.
	 */
	public static void addTask(HttpRequestBase requestBase,
			RequestCallback callback,  boolean checkResult) {

		if (executor == null) {
			initExecutor();
		}
		new JSONRequestTask(requestBase, callback, checkResult).exec(executor);
	}

	private static void initExecutor() {
		executor = new ThreadPoolExecutor(MobbApp.THREAD_NUMBER,
				MobbApp.THREAD_NUMBER, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				sPoolWorkQueue, sThreadFactory);
	}

	/**
	 * shutdownNow interrupts running workers and drains the shared queue, so the new pool starts
	 * with no pending tasks.
	 */
	public static void clearQueue() {
		if (executor != null)
			executor.shutdownNow();
		initExecutor();
	}

	public JSONRequestTask(HttpRequestBase requestBase,
			RequestCallback callback, boolean checkResult) {
		super(requestBase, callback);
		this.checkResult = checkResult;
	}

	@Override
	protected void onPostExecute(Response response) {
		if (success) {
			if (callback != null) {
				callback.onSuccess(response);
			}
		} else {
			/** if the requested http response go a error **/
			MobbError error = new MobbError();
			// response is null when the request or parsing failed before a Response was built; the
			// error then carries no JSON.
			if (response != null) {
				JSONObject respJSON = response.getJsonResult();
				error.setJson(respJSON);
			}

			error.setErrorCode(errorCode);
			error.setMessage(errorMessage);
			
			// A 401 taken from "code", "error_code" or meta.code triggers a relogin before the
			// callback hears of the error.
			if (error.getErrorCode() == HttpStatus.SC_UNAUTHORIZED){
				MobbApp.relogin();
			}
			if (callback != null) {
				callback.onError(error);
			}
		}
	}

	/**
	 * Reads one char at a time until -1. An empty stream gives "".
	 */
	private static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	@Override
	protected Response doInBackground(Void... params) {
		Response response = null;
		HttpResponse r = null;
		try {
			r = Request.getThreadSafeClient().execute(requestBase);

			HttpEntity entity = r.getEntity();
			if (entity != null) {
				try {
					String responseString = null;
					Header contentEncoding = r
							.getFirstHeader("Content-Encoding");
					// Gzip bodies are inflated by hand and decoded with the platform default
					// charset. Other bodies use EntityUtils with the entity's declared charset.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						InputStream instream = entity.getContent();
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(new GZIPInputStream(
										instream)));
						responseString = readAll(rd);
					} else {
						responseString = EntityUtils.toString(entity);
					}

					// Sends a null body into the JSONException handler, so the task ends with this
					// message and no Response.
					if (responseString == null)
						throw new JSONException("Null string error.");
					try {
						// an array response is wrapped under "data" and treated as successful
						JSONArray array = new JSONArray(responseString);
						JSONObject shell = new JSONObject();
						shell.put("data", array);
						response = new Response(shell);
						response.setTag(requestBase.getURI().toString());
						success = true;
						// The content is released here because this early return skips the
						// consumeContent call after the handlers.
						entity.consumeContent();
						return response;
					} catch (JSONException e) {
						// not an array, parsed as an object below
					}
					// Throws if the body is neither an array nor an object; the handler below then
					// records the message and leaves success unchanged.
					JSONObject respJSON = new JSONObject(responseString);
					response = new Response(respJSON);
					response.setTag(requestBase.getURI().toString());
					// Runs before the meta check. For example, {"data":[]} with checkResult false
					// sets success here; getJSONObject("meta") then throws, so the message is
					// recorded while success stays true.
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
							// "error_code" is read after "code" and overwrites it. "isSuccessful"
							// can still turn success back on:
							// {"result":"no","error_code":401,"isSuccessful":true} ends with
							// success true and errorCode 401.
							if (respJSON.has("code")) {
								errorCode = respJSON.getInt("code");
							}
							if (respJSON.has("error_code")) {
								success = false;
								errorCode = respJSON.getInt("error_code");
							}
							if (respJSON.has("isSuccessful")) {
								success = respJSON.getBoolean("isSuccessful");
							}
						}
					} else {
						JSONObject metaJSON = respJSON.getJSONObject("meta");
						// A meta.code of "400" gives errorCode 400. A non-numeric code such as "x"
						// gives errorCode 0.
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

					}
				} catch (JSONException e) {
					MyLog.e(this, e.getMessage());
					this.errorMessage = e.getMessage();
				} catch (IOException ioe) {
					MyLog.e(this, ioe.getMessage());
					this.errorMessage = ioe.getMessage();
				} catch (ParseException pe) {
					MyLog.e(this, pe.getMessage());
					this.errorMessage = pe.getMessage();
				} catch (IllegalArgumentException iae) {
					MyLog.e(this, iae.getMessage());
					this.errorMessage = iae.getMessage();
				}
				// Releases the connection back to the shared client's pool.
				entity.consumeContent();
			} else {
				MyLog.e(this, "Response entity is null");
				this.errorMessage = "Response entity is null";
			}
		} catch (IOException ioe) {
			MyLog.e(this, ioe.getMessage());
			this.errorMessage = ioe.getMessage();
		}
		// Null whenever the request or parsing failed before a Response was created.
		return response;
	}
}
