/*
 * Holds one radio item as Gson parses it from JSON, with each field bound to its snake_case key by
 * @SerializedName. Every field is a public String, including dates, flags and order numbers, so
 * callers convert values themselves. There are no methods and no state beyond these fields; a key
 * absent from the JSON leaves its field null.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class RadioResponse {
    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    public String id;
    @SerializedName("entity_id")
    public String entityID;
    @SerializedName("type")
    public String type;
    @SerializedName("alias")
    public String alias;
    @SerializedName("seo")
    public String seo;
    @SerializedName("name")
    public String name;
    @SerializedName("badge_id")
    public String badgeId;
    @SerializedName("description")
    public String description;
    @SerializedName("hashtag")
    public String hashtag;
    @SerializedName("twitter_widget_id")
    public String twitterWidgetId;
    /**
     * hide_twitter_box and hide_for_mobile arrive as strings rather than booleans, so code that
     * tests them compares text instead of reading a flag.
     */
    @SerializedName("hide_twitter_box")
    public String hideTwitter_Box;
    @SerializedName("image")
    public String image;
    @SerializedName("image_share")
    public String imageShare;
    @SerializedName("image_player_big")
    public String imagePlayerBig;
    @SerializedName("image_live")
    public String imageLive;
    @SerializedName("data")
    public String data;
    @SerializedName("external_url")
    public String externalUrl;
    /**
     * The hls_url, rtmp_url and rtsp_url values are read independently, and any of them may be
     * null when the JSON omits it, so code that picks a stream must check each one.
     */
    @SerializedName("hls_url")
    public String hlsUrl;
    @SerializedName("rtmp_url")
    public String rtmpUrl;
    @SerializedName("rtsp_url")
    public String rtspUrl;
    @SerializedName("hide_for_mobile")
    public String hideForMobile;
    @SerializedName("status")
    public String status;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("label")
    public String label;
    @SerializedName("title")
    public String title;
    @SerializedName("release_date")
    public String releaseDate;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("duration")
    public String duration;
    @SerializedName("tags")
    public String tags;
    @SerializedName("search_keywords")
    public String searchKeywords;
    @SerializedName("approve_date")
    public String approveDate;
    @SerializedName("dont_add_to_watchlist")
    public String dontAddToWatchlist;
    @SerializedName("serie_episode_weight")
    public String serieEpisodeWeight;
    @SerializedName("item_id")
    public String item_id;
    @SerializedName("order_no")
    public String order_no;
}
