/*
 * Adds the session_id value to what ActionResponse already carries.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class SessionResponse extends ActionResponse {

    @SerializedName("session_id")
    public String sessionId;
}
