/*
 * Gson model of one top-level watchlist entry. Each field maps to the JSON key named in its
 * annotation.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchListMainItem {

	// main category description
	@SerializedName("item_id")
	public Long itemId;
	@SerializedName("id")
	public Long id;
	@SerializedName("expiry_date")
	public Long expiryDateTimestamp;
	@SerializedName("title")
	public String title;
	@SerializedName("image")
	public String image;
	@SerializedName("seo")
	public String seo;
	/**
	 * This type is a String, while WatchListDetailItem.type is a Long, so the two values can't be
	 * compared directly.
	 */
	@SerializedName("type")
	public String type;
	/**
	 * This is a primitive int, so a missing item_count becomes 0, while the Long fields become
	 * null.
	 */
	@SerializedName("item_count")
	public int itemCount;
	@SerializedName("label")
	public String label;
}
