/*
 * Holds one trailer entry from a trailer list reply, with every value a String bound by Gson to
 * its JSON key. There are no methods, so a missing key simply leaves its field null.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class TrailerDetail {
    @SerializedName("id")
    public String id;
    @SerializedName("content_id")
    public String contentID;
    @SerializedName("item_id")
    public String itemID;
    @SerializedName("content_type")
    public String contentType;
    /**
     * The three content rating keys are kept as separate fields, and nothing here merges or orders
     * them.
     */
    @SerializedName("content_rating")
    public String contentRating;
    @SerializedName("content_rating2")
    public String contentRating2;
    @SerializedName("content_rating3")
    public String contentRating3;
    @SerializedName("category_id")
    public String categoryID;
    @SerializedName("tv_channel_id")
    public String tvChannelID;
    @SerializedName("seo")
    public String seo;
    @SerializedName("order_no")
    public String orderNo;
    @SerializedName("title")
    public String title;
    @SerializedName("tags")
    public String tags;
    @SerializedName("image")
    public String image;
    @SerializedName("p_casts")
    public String casts;
    @SerializedName("duration")
    public String duration;
    @SerializedName("serie_name")
    public String serieName;
    @SerializedName("description")
    public String description;
    @SerializedName("release_date")
    public String releaseDate;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("status")
    public String status;
    /**
     * hide_ads, dont_share, hide_logo, not_expired_new and is_new arrive as strings, so callers
     * compare text instead of reading booleans.
     */
    @SerializedName("hide_ads")
    public String hideAds;
    @SerializedName("label")
    public String label;
    @SerializedName("dont_share")
    public String dontShare;
    @SerializedName("hide_logo")
    public String hideLogo;
    @SerializedName("not_expired_new")
    public String notExpiredNew;
    @SerializedName("is_new")
    public String isNew;
    /**
     * The field name is used as it stands, and the JSON key short_description fills it.
     */
    @SerializedName("short_description")
    public String shortDecription;


}
