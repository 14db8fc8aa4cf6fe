/*
 * Wraps a series episode reply: an Episode under the episodes key and the list of EpisodeDetail
 * entries under the list key.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeriesEpisodes extends ActionResponse {

    @SerializedName("episodes")
    public Episode episodes;
    @SerializedName("list")
    public List<EpisodeDetail> episodeDetails;
}
