/*
 * Gson model of one entry in a watchlist detail list. Each field is filled from the JSON key named
 * in its annotation, and a missing key leaves an object field null.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class WatchListDetailItem {
	// list description

	@SerializedName("item_id")
	public Long itemId;

	@SerializedName("title")
	public String title;

	@SerializedName("status")
	public Long status;

	@SerializedName("type")
	public Long type;

	@SerializedName("seo")
	public String seo;

	/**
	 * Numeric timestamp. The unit is not fixed in this class, so read it the same way as the other
	 * Timestamp fields.
	 */
	@SerializedName("release_date")
	public Long releaseDateTimestamp;

	@SerializedName("id")
	public Long id;

	@SerializedName("duration")
	public Long duration;

	@SerializedName("main_item_id")
	public Long mainItemId;

	@SerializedName("expiry_date")
	public Long expiryDateTimestamp;

	/**
	 * This is a primitive, so a missing is_new key reads as false rather than null.
	 */
	@SerializedName("is_new")
	public boolean isNew;

	@SerializedName("member_id")
	public Long memberId;

	@SerializedName("label")
	public String label;

	@SerializedName("watched_at")
	public Long watchedAtTimestamp;
}
