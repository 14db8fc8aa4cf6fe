/*
 * Carries a static content page reply, with its name, title and content strings bound by Gson to
 * keys of the same names.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class StaticContent extends ActionResponse {

    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
