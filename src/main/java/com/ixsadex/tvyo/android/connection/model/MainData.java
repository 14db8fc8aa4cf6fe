/*
 * Gson model holding a list of title strings, the active_tab string and an Info block.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainData {
	@SerializedName("titles")
	public List<String> titles = null;
	@SerializedName("active_tab")
	public String activeTab;

	@SerializedName("info")
	public Info info;
}
