/*
 * ActionResponse carrying one menu entry's id, image, link, title, order, menu id and alias, all
 * as strings.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class MenuResponse extends ActionResponse {
    @SerializedName("id")
    public String id;
    /**
     * Filled from the image_iphone key.
     */
    @SerializedName("image_iphone")
    public String image;
    @SerializedName("link")
    public String link;
    @SerializedName("title")
    public String title;
    /**
     * The key is the camelCase orderNo, unlike the snake_case menu_id below it.
     */
    @SerializedName("orderNo")
    public String orderNo;
    @SerializedName("menu_id")
    public String menuId;
    @SerializedName("alias")
    public String alias;

    public MenuResponse() {
        super();
    }
}
