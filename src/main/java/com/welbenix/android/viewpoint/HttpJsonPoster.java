/*
 * Sends an HTTP POST, optionally with a UTF-8 form-encoded body from encodeForm, follows 301/302
 * responses by hand up to MAX_REDIRECTS, and parses a 200 reply body as a JSONObject. Nothing is
 * sent unless ViewPointHelper.isNetworkAvailable() is true. Connection errors, non-200 codes,
 * empty bodies and bad JSON each end in a logged null result.
 */
package com.welbenix.android.viewpoint;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.welbenix.android.viewpoint.util.TlsSocketFactory;

/**
 * Post data to a specified url as key-value pairs.
 *
 */
public class HttpJsonPoster {
	
	private static final int MAX_REDIRECTS = 10;
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	private int timeoutMs = DEFAULT_TIMEOUT_MS;

	public JSONObject postJson(String url) {
		// Posts with no request body, so any data must travel in the URL.
		return postJsonWithParams(url, null);
	}

	public JSONObject postJsonWithParams(String url, HashMap nameValuePairs) {
		JSONObject jObj = null;
		InputStream is = null;
		if(ViewPointHelper.isNetworkAvailable()){
			String response = "";
			try {
				try {
					int redirectCounter = 0;
					HttpURLConnection urlConnection = null;
					// Each pass opens a fresh connection for the current url; a 301 or 302 swaps
					// in the Location target and loops, and any other code breaks out. After ten
					// redirects the loop ends holding the last redirect response, which is not 200
					// and so gives null.
					while(redirectCounter < MAX_REDIRECTS) {
						URL u = new URL(url);
						urlConnection = (HttpURLConnection) u.openConnection();
						if (u.getProtocol().equalsIgnoreCase("https")) {
							SSLSocketFactory socketFactory = null;
							// API levels JELLY_BEAN through KITKAT get sockets from
							// TlsSocketFactory, and every other level uses a default TLS
							// SSLContext.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
								socketFactory = new TlsSocketFactory(null, null, new SecureRandom());
							} else {
								SSLContext context = SSLContext.getInstance("TLS");
								context.init(null, null, new SecureRandom());
								socketFactory = context.getSocketFactory();
							}
							((HttpsURLConnection) urlConnection).setSSLSocketFactory(socketFactory);
						}
						urlConnection.setConnectTimeout(timeoutMs);
						urlConnection.setReadTimeout(timeoutMs);
						// Asks the server not to keep the connection alive after this exchange.
						urlConnection.setRequestProperty("Connection", "Close");
						urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						urlConnection.setRequestMethod("POST");
						// Redirects are handled by the loop, so each hop is sent again as a POST
						// with the same body and socket factory.
						urlConnection.setInstanceFollowRedirects(false);
						urlConnection.setDoInput(true);
						String message = null;
						if(nameValuePairs != null) {
							message = encodeForm(nameValuePairs);
							// Fixed-length streaming takes the UTF-8 byte count of the body, which
							// must match what the writer then sends.
							urlConnection.setFixedLengthStreamingMode(message.getBytes("UTF-8").length);
							urlConnection.setDoOutput(true);
							OutputStream os = urlConnection.getOutputStream();
							BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
							writer.write(message);
							writer.flush();
							writer.close();
							os.close();
						} 
						urlConnection.connect();

						switch(urlConnection.getResponseCode()) {
						case HttpsURLConnection.HTTP_MOVED_PERM:
						case HttpsURLConnection.HTTP_MOVED_TEMP:
							String location = urlConnection.getHeaderField("Location");
							URL base = new URL(url);
							URL next = new URL(base, location);  // Deal with relative URLs
							url = next.toExternalForm();
							redirectCounter++;
							continue;
						}
						break;
					}

					// Only a 200 response body is read; any other code, including an unfollowed
					// redirect, leaves is null.
					if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {	
						is = urlConnection.getInputStream();
					} else {
						Log.e("JSON Parser", "HTTP response code: "+urlConnection.getResponseCode());	
					}

				} catch (NullPointerException e) {
				} catch (IOException e) {
				} catch (NoSuchAlgorithmException e) {
				} catch (KeyManagementException e) {
				}
				// is is still null after any caught exception or a non-200 code, so response stays
				// empty.
				if(is != null) {
					// read input result
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							// readLine drops line breaks, so each line gets a '\n' back, which the
							// JSON parser treats as whitespace.
							sb.append(line).append('\n');
						}
						response=sb.toString();
					} catch (Exception e) {
						Log.e("Buffer Error", "Error converting result: "+e.toString());
					}
				}
			} finally {
				if(is !=null) {
					try {
						is.close();
					} catch(Exception e){}
				}
			}
			// An empty string here means no body was read, for any of the reasons above.
			if(response.length() > 0) {
				try {
					jObj = new JSONObject(response);
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data: "+e.toString());
					Log.e("JSON Parser", "Error JSON string: "+response);
				}
			} else {
				Log.e("JSON Parser", "Error data is empty");
			}
		} 
		return jObj;
	}

	public void setTimeout(int ms) {
		// Affects later requests only; a request already running keeps its timeouts.
		timeoutMs = ms;
	}

	/**
	 * Joins URL-encoded key=value pairs with '&' in the map's iteration order, so {q: "a b"} gives
	 * q=a+b. An empty map gives an empty body.
	 */
	private String encodeForm(HashMap nameValuePairs) throws UnsupportedEncodingException {
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for(Iterator<Map.Entry<String, String>> i = nameValuePairs.entrySet().iterator(); i.hasNext();) {
			if(first) first = false;
			else sb.append("&");
			Map.Entry<String, String> pair = i.next();
			sb.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

}
