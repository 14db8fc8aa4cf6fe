/*
 * Gson base model for a JSON reply's success flag and message, which many of the response types
 * here extend.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class ActionResponse {

    /**
     * A primitive boolean, so it stays false when the JSON has no success key.
     */
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    public ActionResponse() {
        super();
    }
}
