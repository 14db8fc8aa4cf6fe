/*
 * Binds three search categories to fields through the numeric JSON keys 89, 90 and 131, and
 * carries them across a Parcel.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroup implements Parcelable {
    @SerializedName("89")
    public SearchCategory music;
    @SerializedName("90")
    public SearchCategory sport;
    @SerializedName("131")
    public SearchCategory video;

    public SearchGroup() {
    }

    /**
     * Reads sport, video and music in that order, which matches writeToParcel and not the
     * declaration order. readValue needs the class loader to find SearchCategory's CREATOR, and a
     * null field written by writeValue comes back as null.
     */
    public SearchGroup(Parcel in) {
        sport = (SearchCategory) in.readValue(getClass().getClassLoader());
        video = (SearchCategory) in.readValue(getClass().getClassLoader());
        music = (SearchCategory) in.readValue(getClass().getClassLoader());
    }

    public static final Creator<SearchGroup> CREATOR = new Creator<SearchGroup>() {
        @Override
        public SearchGroup createFromParcel(Parcel in) {
            return new SearchGroup(in);
        }

        @Override
        public SearchGroup[] newArray(int size) {
            return new SearchGroup[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(sport);
        parcel.writeValue(video);
        parcel.writeValue(music);
    }
}
