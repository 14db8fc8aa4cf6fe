/*
 * Gson model of a reply that reports how many expired watchlist items were deleted.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchlistDeleteExpiredResponse extends ActionResponse{

	// tvyo api response
	@SerializedName("deleted_item_count")
	public Long deletedCount ;
}
