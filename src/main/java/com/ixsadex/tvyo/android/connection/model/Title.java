/*
 * Holds one title entry parsed by Gson, with a layout id, a mobile layout id, an order number and
 * an update status, all kept as strings.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class Title {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("layout_id")
    public String layoutId;
    @SerializedName("mobile_layout_id")
    public String mobileLayoutId;
    @SerializedName("order_no")
    public String orderNo;
    @SerializedName("update_status")
    public String updateStatus;
}
