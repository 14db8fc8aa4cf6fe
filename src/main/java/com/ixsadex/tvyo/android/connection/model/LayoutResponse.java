/*
 * ActionResponse with a Paths object under paths and a MainContent list read from the JSON key
 * "1".
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LayoutResponse extends ActionResponse {
	@SerializedName("paths")
	public Paths paths;
	@SerializedName("1")
	public List<MainContent> mainContent;

	public LayoutResponse() {
		super();
	}
}
