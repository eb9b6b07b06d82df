/*
 * Talks to a checkout server over HTTP: form-encoded POSTs that return JSON, plus image downloads.
 * getInstance hands out one lazily created shared object, and init must run on it before any
 * request, since init sets the base URL, user agent, HTTP client and the two reusable HttpPost
 * objects. postRequest and postSecureRequest each set identity headers on their own HttpPost and
 * pass it to postToServer, which executes it and records the server's error message and code in
 * CheckoutSession before returning or throwing. downloadBitmap is static and needs none of this
 * state.
 */
package com.elnerio.android.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

	/**
	 * Singleton instance.
	 */
	private static ApiClient instance = null;

	
	private HttpClient httpClient;
	private String baseUrl;
	/**
	 * Host app's package name, set by init; sent as the unique-ID header and placed in the user
	 * agent.
	 */
	private String uniqueId;
	private String userAgent;

	/*
	 *  HTTP Post objects.
	 */
	private HttpPost securedPost, post;
	
	private ApiClient() {
		
	}
	
	/**
	 * Creates the object on the first call and returns that same one afterwards; it holds no state
	 * until init runs.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}
		
	/**
	 * Any failure, from a malformed URL to a network error, is logged and yields null;
	 * decodeStream can also return null for data it cannot decode, so callers must check. The
	 * finally block closes the stream before disconnecting, on success and failure alike.
	 */
	public static Bitmap downloadBitmap(String urlStr) {
		Bitmap bitmap = null;
		
		URL url;
		HttpURLConnection conn = null;
		InputStream inputStream = null;

		try {
			url = new URL(urlStr);
			
			conn = (HttpURLConnection) url.openConnection();		
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();			
			bitmap = BitmapFactory.decodeStream(inputStream);
						
		} catch (Exception ex) {
			Log.w(CheckoutActivity.TAG, "Error to get image. " + ex.getMessage());
			bitmap = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close(); 
				} catch (IOException unused) {						
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * A ResponseStatus of 0 means success and clears the stored error; any other value stores the
	 * message and code and throws. JSON, parse and I/O failures are rethrown with localized
	 * messages from ResourceUtils.
	 */
	private JSONObject postToServer(List<NameValuePair> pairs, HttpPost post) throws ZooZException {
		Log.d(CheckoutActivity.TAG, "Post to Acme server...");
		JSONObject obj = null;
		final String charset = "UTF-8";
		
		try {
			post.setHeader("ZooZResponseType", "JSon");
			post.setHeader("User-Agent", userAgent);
			
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(pairs, charset);
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);
			HttpEntity resEntity = response.getEntity();
			String responseString = EntityUtils.toString(resEntity);			
			obj = new JSONObject(responseString);
			
			if ((Integer) obj.get("ResponseStatus") != 0) {
				
				// Get error message from server
				String message = null;
				if ((Integer) obj.get("ResponseStatus") != 0) {
					JSONObject respObj = (JSONObject) obj.get("ResponseObject");
					message = (String) respObj.get("errorMessage");
				}

				// The message is stored before the code is read, so a response without
				// ResponseErrorCode still leaves its message in the session and ends in the
				// general-error exception from the JSONException handler.
				CheckoutSession.getInstance().putValue("RESPONSE_ERROR_MESSAGE", message);
								
				// Get the error code
				JSONObject respObj = obj.getJSONObject("ResponseObject");
				int errorCode = respObj.getInt("ResponseErrorCode");
				CheckoutSession.getInstance().putValue("RESPONSE_ERROR_CODE", errorCode);
				
				throw new ZooZException(message);
			} else {
				// Cleared on success so a later read of the session does not see an earlier call's
				// error.
				CheckoutSession.getInstance().putValue("RESPONSE_ERROR_MESSAGE", null);
				CheckoutSession.getInstance().putValue("RESPONSE_ERROR_CODE", 0);
			}
		} catch (UnsupportedEncodingException e) {
			// Do nothing.
		} catch (JSONException e) {
			throw new ZooZException(ResourceUtils.getString(R.string.server_general_error));
		} catch (ParseException e) {
			Log.e(CheckoutActivity.TAG, ResourceUtils.getString(R.string.server_api_error), e);
			throw new ZooZException(ResourceUtils.getString(R.string.server_api_error) + e.getMessage());
		} catch (IOException e) {
			Log.e(CheckoutActivity.TAG, ResourceUtils.getString(R.string.server_api_error), e);
			throw new ZooZException(ResourceUtils.getString(R.string.server_network_error));
		}
		return obj;
	}
	
	/**
	 * The path is appended straight after the servlet path, e.g. url "/a.png" gives baseUrl +
	 * "/mobile/ImageServlet/a.png"; on a null download the default resource defVal is used.
	 */
	public Bitmap getImage(String url, int defVal) {
		Bitmap bitmap = ApiClient.downloadBitmap(baseUrl + "/mobile/ImageServlet" + url);
		if (bitmap == null) {
			Log.w(CheckoutActivity.TAG, "Cannot get image from server use default icon.");			
			bitmap = ResourceUtils.getBitmap(defVal);						
		}
		return bitmap;
	}
	
	/**
	 * setHeader replaces any earlier value, so the shared HttpPost carries only this call's app
	 * key from the session.
	 */
	public JSONObject postRequest(List<NameValuePair> pairs) throws ZooZException {
		// Set request headers.
		post.setHeader("ZooZUniqueID", uniqueId);
		post.setHeader("ZooZAppKey", CheckoutSession.getInstance().getString("APP_KEY"));
		return postToServer(pairs, post);
	}
	
	public JSONObject postSecureRequest(List<NameValuePair> pairs, String encryptedAppKey, String udid) throws ZooZException {
		
		// Set request headers.
		securedPost.setHeader("ZooZUDID", udid);
		securedPost.setHeader("ZooZUniqueID", uniqueId);
		securedPost.setHeader("ZooZAppKey", encryptedAppKey);
		return postToServer(pairs, securedPost);
	}
	
	/**
	 * The sandbox flag in CheckoutSession must be set before this runs; each system property
	 * overrides its default host. Every call builds a fresh client and fresh HttpPost objects.
	 */
	public void init(Activity activity) {
		// Select server host.
		baseUrl = System.getProperty("checkout.url", "https://app.payments.example");
		if (CheckoutSession.getInstance().getBoolean("IS_SANDBOX")) {
			baseUrl = System.getProperty("checkout.sandbox.url", "https://sandbox.payments.example");
		}
		uniqueId = activity.getPackageName();
		Log.d(CheckoutActivity.TAG, "Host: " + baseUrl);
		
		// Fixed SDK prefix and version, then the package name, then device model and API level in
		// parentheses.
		userAgent = "AcmeSDK/1.5.0/" + uniqueId + " (" + android.os.Build.MODEL + "; Android/" + android.os.Build.VERSION.SDK_INT + ")"; 
		
		securedPost = new HttpPost(baseUrl + "/mobile/LibrarySecuredServlet");
		post = new HttpPost(baseUrl + "/mobile/LibraryServlet");
	
		// Create http params.
		HttpParams httpParameters = new BasicHttpParams();
		// Timeouts are in milliseconds: 40 s to connect, 60 s waiting for data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		httpClient = new DefaultHttpClient(httpParameters);
	}
	
	public String getWhatsZoozUrl() {
		return baseUrl + "/mobile/whatsacme.html";
	}

}
