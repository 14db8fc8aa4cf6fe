/*
 * Maps the same keys as Item, field for field, including the camelCase entityID key; a change to
 * one class is not carried over to the other.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class Item2 {

	@SerializedName("item_id")
	public String itemID;
	@SerializedName("entityID")
	public String entityID;
	@SerializedName("title")
	public String title;
	@SerializedName("label")
	public String label;
	@SerializedName("type")
	public String type;
	@SerializedName("duration")
	public String duration;
	@SerializedName("image")
	public String image;
	@SerializedName("badge_image")
	public String badgeImage;
	@SerializedName("seo")
	public String seo;

}
