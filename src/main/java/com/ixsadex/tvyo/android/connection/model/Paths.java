/*
 * Four Gson strings; the title and TvChannelTransparent fields read iphone_title and
 * tv_channel_transparent, so look up keys by their annotation, not by field name.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class Paths {
	@SerializedName("general")
	public String general;
	@SerializedName("general_big")
	public String generalBig;
	@SerializedName("iphone_title")
	public String title;
	@SerializedName("tv_channel_transparent")
	public String TvChannelTransparent;

}
