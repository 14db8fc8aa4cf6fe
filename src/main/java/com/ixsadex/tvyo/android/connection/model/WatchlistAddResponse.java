/*
 * Gson model of the first add-to-watchlist reply. AddToListFragment reads it to choose which add
 * or remove buttons to show.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchlistAddResponse extends ActionResponse {
	
	@SerializedName("is_added")
	public boolean isAdded;
	
	@SerializedName("is_serie")
	public boolean isSerie;
	
	@SerializedName("is_serie_episode")
	public boolean isSerieEpisode;
	
	@SerializedName("total_count")
	public int totalCount;
	
	@SerializedName("status")
	public WatchlistStatus status;
	
	/**
	 * Typed as Object. AddToListFragment only checks it against null to pick between adding and
	 * removing the current episode.
	 */
	@SerializedName("notification_status")
	public Object notificationStatus;
}
