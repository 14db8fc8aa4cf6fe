/*
 * Gson model with item, season, episode, status, id and seo strings. Season and episode stay text,
 * so sorting them as strings puts "10" before "2".
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class EpisodeObj {
	@SerializedName("item_id")
	public String itemID;
	@SerializedName("season")
	public String season;
	@SerializedName("episode")
	public String episode;
	@SerializedName("status")
	public String status;
	@SerializedName("id")
	public String id;
	@SerializedName("seo")
	public String seo;


}
