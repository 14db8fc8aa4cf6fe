/*
 * Gson model of the main watchlist reply: the top-level entries plus two integer counters.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WatchlistResponse extends ActionResponse {

	// tvyo api response
	@SerializedName("list")
	public List<WatchListMainItem> mainItemList;

	@SerializedName("selectFilter")
	public int selectFilter;

	/**
	 * The field name differs from its JSON key, not_count. Search for the key, not the field, when
	 * tracing the API.
	 */
	@SerializedName("not_count")
	public int subCount;
}
