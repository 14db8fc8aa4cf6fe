/*
 * Plain holder for a name, a picture and content to share, with no JSON bindings.
 */
package com.ixsadex.tvyo.android.connection.model;

public class ShareItem {
    public String name;
    public String pic;
    public String content;
}
