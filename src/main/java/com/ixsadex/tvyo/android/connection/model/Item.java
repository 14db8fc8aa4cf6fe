/*
 * Gson model of one listed entry's strings, including duration and badge image. The entityID key
 * is camelCase, unlike the snake_case keys beside it, so the JSON must match that exact spelling.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class Item {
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
