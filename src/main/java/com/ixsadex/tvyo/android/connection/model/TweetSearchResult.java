/*
 * Holds a tweet search page, where the last_tweet_id key fills maxId alongside the tweets list.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TweetSearchResult {
    @SerializedName("last_tweet_id")
    public String maxId;
    @SerializedName("tweets")
    public List<TweetModel> tweetList;
}
