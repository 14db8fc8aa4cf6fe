/*
 * Gson model of three JSON strings, title, label and category; it is Serializable so it can be
 * carried inside a Java-serialized DetailResponse.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Analytics implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("label")
    public String label;
    @SerializedName("category")
    public String category;
}
