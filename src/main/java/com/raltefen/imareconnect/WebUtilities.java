/*
 * Static HTTP helpers built on one shared DefaultHttpClient: a GET that updates the registration,
 * stream and bitmap downloads, a connectivity check, and a form POST to the transaction URL. Each
 * request method stores its request in a shared static field before executing it. Each one
 * consumes the body of a non-200 response so that the client's connection is released. Failures
 * are swallowed and show up only in the return value: "N" for registration, null for streams,
 * images and transactions.
 */
package com.raltefen.imareconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebUtilities {

	/**
	 * Shared by updateRegistrationId and getStream; each call replaces it before executing.
	 */
	private static HttpGet request;
	private static HttpPost httppost;
	/**
	 * Every method here sends through this single client.
	 */
	public static HttpClient client = new DefaultHttpClient();

	public WebUtilities() {
		super();
	}

	public static HttpResponse execute(HttpGet request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Returns the response body on status 200, and "N" on any other status or on an exception;
	 * callers test the result with contains("Y").
	 */
	public static String updateRegistrationId(String deviceId, String registrationId) {
		request = new HttpGet(CommonUtilities.SERVER_URL+
				"?RegId=" + deviceId + "&deviceToken=" + registrationId);     
		// Both values are in milliseconds: 30 s to connect and 10 s to wait for data.
		request.getParams().setParameter("http.connection.timeout", 30000);
		request.getParams().setParameter("http.socket.timeout", 10000);
		String Result = "N";
		try {
			
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				Result = new BasicResponseHandler().handleResponse(response);
			} else {
				Result = "N";
				// The shared client holds one connection; an unread body keeps it from the next call.
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
		}
		return Result;
	}
	

	/**
	 * On status 200 this returns the open content stream, and the caller must close it to release
	 * the connection; on any other status or on an exception it returns null.
	 */
	public static InputStream getStream(String url) {
		request = new HttpGet(url);
		request.getParams().setParameter("http.connection.timeout", 30000);
		request.getParams().setParameter("http.socket.timeout", 45000);
		InputStream Result = null;

		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				Result = response.getEntity().getContent();
			} else {
				Result = null;
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
		}
		return Result;
	}

	/**
	 * When getStream returns null, try-with-resources skips the close, and any decode failure
	 * leaves bmp null.
	 */
	public static Bitmap getImage(String url) {
		Bitmap bmp = null;

		// Closing the stream releases the shared client's connection, which decoding may not.
		try (InputStream stream = getStream(url)) {
			bmp = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
		}

		return bmp;
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; any exception gives false.
	 */
	public static boolean checkNetworkConnection(Context context) {
		boolean connection = false;
		try {
			ConnectivityManager conn_Manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ((conn_Manager.getActiveNetworkInfo() != null)
					&& (conn_Manager.getActiveNetworkInfo().isAvailable())
					&& (conn_Manager.getActiveNetworkInfo().isConnected())) {
				connection = true;
			} else {
				connection = false;
			}
		} catch (Exception ex) {
			connection = false;
		}
		return connection;
	}

	private static UrlEncodedFormEntity p_entity;

	/**
	 * Posts a UTF-8 form with the three fields strParam1 to strParam3, taken from V_P1, V_P2 and
	 * V_P3, to TRANS_URL. Returns the body on status 200 and null otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static String doTrans(String V_APPID, String V_TRANSNO,
			String V_CATNO, String V_P1, String V_P2, String V_P3, String V_P4,
			String V_P5, String V_P6, String V_P7, String V_P8, String V_P9,
			String V_P10) throws Exception {
		httppost = new HttpPost(CommonUtilities.TRANS_URL);
		httppost.getParams().setParameter("http.connection.timeout", 30000);
		httppost.getParams().setParameter("http.socket.timeout", 45000);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("strParam1", V_P1));
		nvps.add(new BasicNameValuePair("strParam2", V_P2));
		nvps.add(new BasicNameValuePair("strParam3", V_P3));

		p_entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);

		httppost.setEntity(p_entity);

		String Result = null;

		// Exceptions raised while sending are caught here and give null, while one raised while
		// building the form entity above reaches the caller.
		try {
			HttpResponse response = client.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				Result = new BasicResponseHandler().handleResponse(response);
			} else {
				Result = null;
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
		}
		return Result;
	}

}
