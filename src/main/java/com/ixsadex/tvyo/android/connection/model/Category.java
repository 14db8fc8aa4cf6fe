/*
 * Holds one name string, set only through the constructor; no Gson key mapping is declared.
 */
package com.ixsadex.tvyo.android.connection.model;

public class Category {
    public String name;

    public Category(String name) {
        this.name = name;
    }
}
