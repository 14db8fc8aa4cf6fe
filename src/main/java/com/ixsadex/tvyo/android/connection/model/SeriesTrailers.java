/*
 * Wraps a trailer page reply: the page count as a string and the TrailerDetail entries under the
 * list key.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeriesTrailers extends ActionResponse {
    @SerializedName("page_count")
    public String pageCount;
    @SerializedName("list")
    public List<TrailerDetail> trailerDetails;
}
