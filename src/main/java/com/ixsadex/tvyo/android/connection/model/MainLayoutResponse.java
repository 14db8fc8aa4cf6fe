/*
 * ActionResponse for a layout: name, image, title and end_of_video_alias strings, a Title list,
 * and a nested content object parsed as a LayoutResponse.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainLayoutResponse extends ActionResponse {
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("title")
    public String title;
    @SerializedName("end_of_video_alias")
    public String endOfVideoAlias;
    /**
     * The content object is parsed as a full LayoutResponse, so its inherited success and message
     * are looked up inside content, separately from this object's own.
     */
    @SerializedName("content")
    public LayoutResponse layoutResponse;
    @SerializedName("titles")
    public List<Title> titles = null;

    public MainLayoutResponse() {
        super();
    }
}
