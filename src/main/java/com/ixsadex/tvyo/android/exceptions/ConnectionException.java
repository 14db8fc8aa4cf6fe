/*
 * Checked exception that carries the HTTP response code of a failed request, read back through
 * getHttpResponseCode.
 */
package com.ixsadex.tvyo.android.exceptions;

import java.io.IOException;

public class ConnectionException extends Exception {

	private int httpResponseCode;

	public ConnectionException(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public ConnectionException(IOException e, int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

}
