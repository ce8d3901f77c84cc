/*
 * Builds one URL-encoded form body from the pairs and posts it with a ten-second connect and read
 * timeout. A status other than 200, or any I/O error while connecting, writing or reading the
 * status, reaches the caller as HttpException, so callers need only one catch.
 */
package com.talvirio.harassblock.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts form fields to the statistics server.
 */
public class HttpClient {

	private static final int TIMEOUT = 10000;

	public void post(String url, ArrayList<BasicNameValuePair> params) throws HttpException {
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are UTF-8 URL-encoded, a null value is sent as empty, and "&"
				// goes before every pair but the first: pairs a=1, b="x y", c=null become
				// a=1&b=x+y&c=.
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + code + " from " + url, null);
			}
		} catch (IOException e) {
			throw new HttpException(url, e);
		}
	}
}
