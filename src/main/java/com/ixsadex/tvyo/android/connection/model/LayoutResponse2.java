/*
 * Reads a list of Item from the serieList JSON key; the list stays null if the key is absent.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LayoutResponse2 {
	@SerializedName("serieList")
	public List<Item> items = null;
}
