/*
 * Plain Gson model that maps the ad_network, custom_criteria and category JSON strings onto public
 * fields; any absent key leaves its field null.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class AdsDetail {
    @SerializedName("ad_network")
    public String adNetwork;
    @SerializedName("custom_criteria")
    public String customCriteria;
    @SerializedName("category")
    public String category;
}
