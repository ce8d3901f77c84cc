package com.talvirio.harassblock.http;

/**
 * A request that did not reach the server or was not accepted by it.
 */
public class HttpException extends Exception {

	/**
	 * cause is null when the server answered with a code other than 200.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
