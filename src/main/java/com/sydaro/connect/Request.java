/*
 * Static helpers build GET, POST and DELETE requests for the app host and the inst host, then
 * queue them through JSONRequestTask.addTask. Each helper chooses checkResult: true for the app
 * host and the install post, false for inst endpoints. URLs get the account token string when
 * MobbApp.isUseTokenString() is on, then URL-encoded parameters. Binary resources are answered
 * from the memory cache, or with a placeholder followed by a FileCachePool lookup. Every request
 * shares one lazily built DefaultHttpClient with a thread-safe connection manager and a TLS
 * context whose trust store comes from a raw resource.
 */
package com.sydaro.connect;

import android.graphics.Bitmap;
import android.util.Log;

import com.sydaro.app.MobbApp;
import com.sydaro.cache.DefaultImageStorage;
import com.sydaro.cache.ImageMemoryCache;
import com.dorvotia.instagram.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Request {
	static final String ENCODING = "UTF-8";

	/**
	 * Built and cleared only under the class lock. Dropping it discards its cookies and
	 * connections, so the next getThreadSafeClient call builds a new client.
	 */
	static DefaultHttpClient httpclient = null;
	private static final String TRUSTSTORE_PASSWORD = "secret";
	/**
	 * Only stored and returned by the accessors below.
	 */
	private static boolean loadImages = true;

	/********************************************* POST *********************************************/
	/**
	 * post instalaltion of app
	 * 
	 * @param campaign
	 * @param params
	 * @param callback
	 */
	public static void postInstallResource(String campaign, HashMap<String, Object> params,
			RequestCallback callback) {

		// The campaign is appended as the last path segment of a fixed URL. The result field is
		// checked.
		HttpPost postRequest = createPostRequest("https://c.counter.example/icounter/" + campaign, params);
		JSONRequestTask.addTask(postRequest, callback, true);
	}

	// ======

	/**
	 * Get binary resource (images, videos, files, etc.)
	 * 
	 * @param resourcePath
	 *            - e.g. "/image/profile/foo.jpg".
	 * @param callback
	 */
	public static void getBinaryResource(String resourcePath, RequestCallback callback) {
		// Delegates with no update listener.
		getBinaryResource(resourcePath, callback, null);
	}

	/**
	 * Get binary resource (images, videos, files, etc.)
	 * 
	 * @param resourcePath
	 *            - e.g. "/image/profile/foo.jpg".
	 * @param callback
	 * @param updateListener
	 *            A listener passed on to the file cache task.
	 */
	public static void getBinaryResource(String resourcePath, RequestCallback callback,
			SimpleListener updateListener) {
		try {
			// A null path reports an empty MobbError. A null callback throws, and the catch below
			// only logs it.
			if (resourcePath == null) {
				callback.onError(new MobbError());
			} else {
				// MemoryCache
				Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromMemCache(resourcePath);
				// On a cache hit the callback fires once. On a miss it fires immediately with the
				// placeholder (third argument true), and FileCachePool may deliver the real image
				// later.
				if (bitmap != null) {
					Response r = new Response(bitmap, resourcePath, false);
					callback.onSuccess(r);
				} else {
					// answer with fallback image
					callback.onSuccess(new Response(DefaultImageStorage.getDefaultImage("loading_thumb"),
							resourcePath, true));
					// find real image via FileCachePool
					FileCachePool.addTask(resourcePath, callback, updateListener);
				}
			}
		} catch (Exception e) {
			// Any exception, including one thrown from the callback, is logged and swallowed.
			Log.e(MobbApp.getAppName() + "/Request", e.toString());
		}
	}

	// ======

	/**
	 * GET from the default host, checking the "result" field.
	 */
	public static void getResource(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {
		getResource(resourcePath, requestParameters, true, callback);
	}

	public static void getResource(String resourcePath, HashMap<String, Object> requestParameters,
			boolean isCheckResult, RequestCallback callback) {

		// Host and path are joined as-is, so the separator must come from one of them.
		HttpGet getRequest = createGetRequest((UrlConstants.host + resourcePath), requestParameters);
		JSONRequestTask.addTask(getRequest, callback, isCheckResult);
	}

	/**
	 * GET from the given host.
	 */
	public static void getResource(String resourcePath, String server, HashMap<String, Object> requestParameters,
			boolean isCheckResult, RequestCallback callback) {

		// Same as above, but the caller's server replaces UrlConstants.host.
		HttpGet getRequest = createGetRequest((server + resourcePath), requestParameters);
		JSONRequestTask.addTask(getRequest, callback, isCheckResult);
	}
	
	// ======

	/**
	 * e.g. getInstResource("users/self/feed", request_params, request_callback);
	 * 
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 *
	 */
	public static void getInstResource(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {

		HttpGet getRequest = createInstGet(resourcePath, requestParameters);
		// false means success is decided by meta.code rather than "result".
		JSONRequestTask.addTask(getRequest, callback, false);
	}

	/**
	 * Builds an Instagram API GET request carrying the access token.
	 * 
	 * @param resourcePath
	 * @param requestParameters
	 *
	 */
	public static HttpGet createInstGet(String resourcePath, HashMap<String, Object> requestParameters) {

		// false because the "access_token" param always comes first, so "?" is not needed
		String reqParamsString = Request.getParameterString(requestParameters, false);
		// For example, path "users/self" with params {count=5} and token T gives instHost +
		// "users/self?access_token=T&count=5". The token is appended without URL encoding.
		String fullURL = UrlConstants.instHost + resourcePath + "?access_token="
				+ MobbApp.getAccount().getInstagramAccessToken() + reqParamsString;

		HttpGet request = new HttpGet(fullURL);

		return request;
	}

	// ======

	/**
	 * e.g. postResource("customer/FindById", request_params, request_callback);
	 * 
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 */
	public static void postResource(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {

		HttpPost postRequest = createPostRequest((UrlConstants.host + resourcePath), requestParameters);
		JSONRequestTask.addTask(postRequest, callback, true);

	}

	// ======

	/**
	 * e.g. postResourceSecured("auth/Register", request_params,
	 * request_callback);
	 * 
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 */
	public static void postResourceSecured(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {

		HttpPost postRequest = createPostRequest((UrlConstants.host.replace("http", "https") + resourcePath),
				requestParameters);
		JSONRequestTask.addTask(postRequest, callback, true);
	}

	// ======

	/**
	 * e.g. postInstResource("users/self/feed", request_params, request_callback);
	 * 
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 */
	public static void postInstResource(String resourcePath,
			HashMap<String, Object> requestParameters, RequestCallback callback) {

		String fullURL = UrlConstants.instHost + resourcePath;

		// The token is put into the caller's map, so the map is changed after this call. A null
		// map throws here.
		requestParameters.put("access_token", MobbApp.getAccount().getInstagramAccessToken());

		HttpPost postRequest = createPostRequest(fullURL, requestParameters);
		JSONRequestTask.addTask(postRequest, callback, false);
	}

	/********************************************* DELETE *********************************************/

	/**
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 */
	public static void deleteResource(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {
		HttpDelete deleteRequest = Request.createDeleteRequest((UrlConstants.host + resourcePath), requestParameters);
		JSONRequestTask.addTask(deleteRequest, callback, true);
	}

	/**
	 * @param resourcePath
	 * @param requestParameters
	 * @param callback
	 */
	public static void deleteInstResource(String resourcePath, HashMap<String, Object> requestParameters,
			RequestCallback callback) {

		// The parameters appended later start with "&", after this access_token query.
		String fullURL = UrlConstants.instHost + resourcePath + "?access_token="
				+ MobbApp.getAccount().getInstagramAccessToken();

		HttpDelete deleteRequest = Request.createDeleteRequest(fullURL, requestParameters);
		JSONRequestTask.addTask(deleteRequest, callback, false);
	}

	//
	// ----------- HELPERS
	//

	protected static String UTF8ForString(String originalString) {
		try {
			byte[] bytes = originalString.getBytes(ENCODING);
			return new String(bytes, ENCODING);
		} catch (UnsupportedEncodingException e) {
			Log.e("UTF-8 encoding", e.getMessage());
		}
		return originalString;
	}

	protected static HttpPost createPostRequest(String resourcePath, HashMap<String, Object> requestParameters) {
		// append the token string to the url
		String postPath = resourcePath;
		// The token string is appended raw to the URL; the parameters travel in the form body
		// instead.
		if (MobbApp.isUseTokenString()) {
			postPath += MobbApp.getAccount().getTokenString();
		}
		HttpPost postRequest = new HttpPost(postPath);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (requestParameters != null) {
			for (String key : requestParameters.keySet()) {
				// String.valueOf turns a null value into the text "null".
				nameValuePairs.add(new BasicNameValuePair(key, UTF8ForString(String.valueOf(requestParameters.get(key)))));
			}
		}

		UrlEncodedFormEntity entity;
		try {
			// If this throws, the request is sent with no body.
			entity = new UrlEncodedFormEntity(nameValuePairs, ENCODING);
			postRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Log.e("createPostRequest", e.getMessage());
		}
		return postRequest;
	}

	protected static HttpGet createGetRequest(String resourcePath, HashMap<String, Object> requestParameters) {
		// append the token string to the url
		String getPath = resourcePath;
		if (MobbApp.isUseTokenString()) {
			getPath += MobbApp.getAccount().getTokenString();
		}
		if (requestParameters != null) {
			// "?" is added only when no token string was appended. For example, with tokens off,
			// {a=1,b=2} gives "?a=1&b=2", in HashMap iteration order.
			getPath += getParameterString(requestParameters, !MobbApp.isUseTokenString());
		}
		HttpGet getRequest = new HttpGet(getPath);
		return getRequest;
	}

	protected static HttpDelete createDeleteRequest(String resourcePath, HashMap<String, Object> requestParameters) {
		// append the token string to the url
		String deletePath = resourcePath;
		if (MobbApp.isUseTokenString()) {
			deletePath += MobbApp.getAccount().getTokenString();
		}
		if (requestParameters != null) {
			// Always starts with "&", so the path or token string must already contain a "?".
			deletePath += getParameterString(requestParameters, false);
		}
		HttpDelete deleteRequest = new HttpDelete(deletePath);
		return deleteRequest;
	}

	/**
	 * An empty map gives "". Keys and values go through URLEncoder, which writes spaces as "+".
	 */
	private static String getParameterString(HashMap<String, Object> requestParams, boolean withQuestionMark) {
		String params = "";
		int i = 0;
		try {
			for (String key : requestParams.keySet()) {
				if (i == 0 && withQuestionMark) {
					params += "?" + URLEncoder.encode(key, ENCODING) + "="
							+ URLEncoder.encode(String.valueOf(requestParams.get(key)), ENCODING);
				} else {
					params += "&" + URLEncoder.encode(key, ENCODING) + "="
							+ URLEncoder.encode(String.valueOf(requestParams.get(key)), ENCODING);
				}
				i++;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return params;
	}

	public static synchronized void clearCookie() {
		httpclient = null;
	}

	/**
	 * Synchronized so that only one client is built. A GeneralSecurityException is printed and a
	 * null context is passed on, but a trust-store failure escapes as a RuntimeException.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {

		if (httpclient == null) {
			SSLContext sslContext = null;
			try {
				sslContext = createSslContext();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}

			MobSSLSocketFactory sf = new MobSSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
			httpclient = createHttpClient(sf);
		}

		return httpclient;
	}

	public static boolean isLoadImages() {
		return loadImages;
	}

	public static void setLoadImages(boolean loadImages) {
		Request.loadImages = loadImages;
	}

	private static DefaultHttpClient createHttpClient(SocketFactory sf) {
		HttpParams params = new BasicHttpParams();

		// Set the content charset and register standard protocols.
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		SocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		// getThreadSafeClient always passes a factory, so the library default is used only when
		// null is given.
		if (sf != null) {
			socketFactory = sf;
		}
		schemeRegistry.register(new Scheme("https", socketFactory, 443));

		// The thread-safe manager lets every pool thread share one client, as long as each
		// response entity is consumed to return its connection.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	private static SSLContext createSslContext() throws GeneralSecurityException {

		final KeyStore truststore = loadTrustStore();

		final MobTrustManager myTrustManager = new MobTrustManager(truststore);

		final TrustManager[] tms = new TrustManager[] { myTrustManager };

		final SSLContext sslContext = SSLContext.getInstance("TLS");
		// No key managers, so no client certificate is sent. The custom trust manager judges
		// server certificates, and the default SecureRandom is used.
		sslContext.init(null, tms, null);

		return sslContext;
	}

	private static KeyStore loadTrustStore() {
		try {
			// The trust store is read as BKS. The stream is closed even if load fails, and any
			// failure is wrapped in a RuntimeException.
			final KeyStore localTrustStore = KeyStore.getInstance("BKS");
			final InputStream in = MobbApp.getContext().getResources().openRawResource(R.raw.mytruststore);
			try {
				localTrustStore.load(in, TRUSTSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			return localTrustStore;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
