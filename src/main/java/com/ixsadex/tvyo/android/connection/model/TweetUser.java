/*
 * Holds a tweet author's screen name and the value of the image key, stored in profileImageUrl.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class TweetUser {
    @SerializedName("screen_name")
    public String name;

    @SerializedName("image")
    public String profileImageUrl;

}
