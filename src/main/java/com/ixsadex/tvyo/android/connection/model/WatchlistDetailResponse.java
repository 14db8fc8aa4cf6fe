/*
 * Gson model wrapping the JSON list array of watchlist detail entries. itemList stays null when
 * the key is missing.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WatchlistDetailResponse extends ActionResponse {

	// tvyo api response
	@SerializedName("list")
	public List<WatchListDetailItem> itemList;

}
