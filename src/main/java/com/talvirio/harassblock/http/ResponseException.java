package com.talvirio.harassblock.http;

/**
 * A response body that could not be read in the asked form.
 */
public class ResponseException extends Exception {

	public ResponseException(Throwable cause) {
		// Wraps the IOException or JSONException that stopped the read.
		super(cause);
	}
}
