/*
 * Holds one search result category, a count and its list of SearchData items, filled by Gson from
 * the count and data keys and passed between Android components as a Parcelable.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchCategory implements Parcelable {

    @SerializedName("count")
    public int count;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList,
     * which needs an existing list to fill.
     */
    @SerializedName("data")
    public List<SearchData> data = new ArrayList<>();

    public SearchCategory() {
    }

    public SearchCategory(Parcel in) {
        count = in.readInt();
        in.readTypedList(data, SearchData.CREATOR);
    }

    public static final Creator<SearchCategory> CREATOR = new Creator<SearchCategory>() {
        @Override
        public SearchCategory createFromParcel(Parcel in) {
            return new SearchCategory(in);
        }

        @Override
        public SearchCategory[] newArray(int size) {
            return new SearchCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeTypedList(data);
    }
}
