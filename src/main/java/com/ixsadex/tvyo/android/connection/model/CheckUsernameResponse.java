/*
 * ActionResponse adding the exists key, which is read as a string rather than a boolean.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class CheckUsernameResponse extends ActionResponse {

	@SerializedName("exists")
	public String exists;

	public CheckUsernameResponse() {
		super();
	}
}
