/*
 * Gson model of a block of strings plus its list of Item entries; has_rss is held as a string, not
 * a boolean.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Info {
	@SerializedName("id")
	public String id;
	@SerializedName("content_id")
	public String contentID;
	@SerializedName("item_id")
	public String itemID;
	@SerializedName("name")
	public String name;
	@SerializedName("title")
	public String title;
	@SerializedName("description")
	public String description;
	@SerializedName("alias")
	public String alias;
	@SerializedName("page_title")
	public String pageTitle;
	@SerializedName("has_rss")
	public String hasRss;
	@SerializedName("updated_at")
	public String updatedAt;
	/**
	 * Starts null and stays null when the JSON has no items key, so check for null before
	 * iterating.
	 */
	@SerializedName("items")
	public List<Item> items = null;
}
