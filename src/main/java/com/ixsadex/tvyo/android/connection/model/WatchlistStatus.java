/*
 * Holds two flags as strings. AddToListFragment compares each one with "1".
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchlistStatus {
	
	@SerializedName("full_add_after")
	public String fullAddAfter;
	
	@SerializedName("full")
	public String full;

}
