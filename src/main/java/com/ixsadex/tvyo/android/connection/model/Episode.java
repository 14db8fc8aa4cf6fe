/*
 * Wraps the list of EpisodeObj found under the JSON key "1"; if that key is absent, the list stays
 * null.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Episode {
	@SerializedName("1")
    public List<EpisodeObj> episodeObj;
}
