/*
 * Gson model of one episode's strings. Season and episode numbers are kept as text, and item_id
 * keeps its snake_case spelling as the Java field name.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class EpisodeDetail {
    @SerializedName("episode")
    public String episode;
    @SerializedName("season")
    public String season;
    @SerializedName("title")
    public String title;
    @SerializedName("duration")
    public String duration;
    @SerializedName("image")
    public String image;
    @SerializedName("label")
    public String label;
    @SerializedName("item_id")
    public String item_id;
    @SerializedName("seo")
    public String seo;

    
}
