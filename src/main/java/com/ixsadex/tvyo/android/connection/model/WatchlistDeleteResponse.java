/*
 * Gson model of a watchlist deletion reply, carrying a title next to the inherited ActionResponse
 * fields.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchlistDeleteResponse extends ActionResponse {

	// tvyo api response
	@SerializedName("title")
	public String title;

}
