/*
 * Pairs a module id and name with its MainData; module_id is a primitive int, so it defaults to 0
 * when absent.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class MainContent {
	@SerializedName("module_id")
	public int moduleID;
	@SerializedName("module_name")
	public String moduleName;
	@SerializedName("data")
	public MainData data;
}
