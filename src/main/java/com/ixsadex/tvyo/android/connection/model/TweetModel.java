/*
 * Holds one tweet from a search reply: its author as a TweetUser, its text, and its id taken from
 * the id key.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class TweetModel {

    @SerializedName("user")
    public TweetUser user;
    @SerializedName("text")
    public String text;
    @SerializedName("id")
    public String tweetId;
}
