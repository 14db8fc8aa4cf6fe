/*
 * Gson model of a user record returned by the API, adding identity fields and the session id to
 * the inherited ActionResponse fields.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends ActionResponse {

	@SerializedName("id")
	public String id;

	@SerializedName("username")
	public String username;

	@SerializedName("name")
	public String name;

	@SerializedName("email")
	public String email;

	@SerializedName("facebook_id")
	public String facebookId;

	@SerializedName("session_id")
	public String sessionId;
}
