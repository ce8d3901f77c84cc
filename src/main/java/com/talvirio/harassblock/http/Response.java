/*
 * Wraps one Apache HTTP response and reads its entity either as a JSON array decoded as UTF-8 or
 * as the raw content stream; read and parse failures both come out as ResponseException.
 */
package com.talvirio.harassblock.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The body of an HTTP response, read as JSON or as a stream.
 */
public class Response {

	private final HttpResponse response;

	public Response(HttpResponse response) {
		this.response = response;
	}

	public JSONArray asJSONArray() throws ResponseException {
		try {
			// The whole entity is read into one string before parsing, so a body that is not a
			// JSON array fails here.
			return new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException | JSONException e) {
			throw new ResponseException(e);
		}
	}

	public InputStream asStream() throws ResponseException {
		try {
			return response.getEntity().getContent();
		} catch (IOException e) {
			throw new ResponseException(e);
		}
	}
}
