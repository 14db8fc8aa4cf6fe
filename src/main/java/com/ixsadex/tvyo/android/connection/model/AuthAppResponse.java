/*
 * Extends ActionResponse with the session_id and expire_date JSON strings; the expiry is kept as
 * raw text and is never parsed here.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class AuthAppResponse extends ActionResponse {
	@SerializedName("session_id")
	public String sessionId;
	@SerializedName("expire_date")
	public String expireDate;

	public AuthAppResponse() {
		super();
	}
}
