/*
 * Holds one search hit as parsed by Gson, with every field a String bound to a JSON key, and
 * flattens it into an Android Parcel so it can travel inside SearchCategory lists. writeToParcel
 * writes each field as a string in declaration order, and the Parcel constructor reads them back
 * in exactly that order, because a Parcel stores values by position and not by name.
 * SearchCategory passes CREATOR to readTypedList to rebuild the items.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchData implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("entity_id")
    public String entityID;
    @SerializedName("type")
    public String type;
    @SerializedName("seo")
    public String seo;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("data")
    public String data;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("status")
    public String status;
    @SerializedName("label")
    public String label;
    @SerializedName("title")
    public String title;
    @SerializedName("release_date")
    public String releaseDate;
    @SerializedName("image")
    public String image;
    @SerializedName("expiry_date")
    public String expiry_date;
    @SerializedName("duration")
    public String duration;
    @SerializedName("item_id")
    public String itemID;
    @SerializedName("data_attr")
    public String dataAttr;
    @SerializedName("first_char")
    public String firstChar;
    @SerializedName("label_order")
    public String labelOrder;
    @SerializedName("hit")
    public String hit;
    /**
     * hit, like_count, comment_count and rating are kept as strings, so callers must parse them,
     * for example "42" to 42, and must handle null when a key is missing.
     */
    @SerializedName("like_count")
    public String likeCount;
    @SerializedName("comment_count")
    public String commentCount;
    @SerializedName("rating")
    public String rating;
    /**
     * w1 is the last field written and the last read in the parcel, so any new field must be added
     * at the same position in both methods.
     */
    @SerializedName("w1")
    public String w1;

    public SearchData(){
    }

    /**
     * Reads the fields in the order writeToParcel writes them. If one side gains, loses or
     * reorders a readString, every later field shifts; for example, swapping name and description
     * in one method would put each value into the other field. A null written by writeString comes
     * back as null.
     */
    public SearchData(Parcel in) {
        id = in.readString();
        entityID = in.readString();
        type = in.readString();
        seo = in.readString();
        name = in.readString();
        description = in.readString();
        data = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        status = in.readString();
        label = in.readString();
        title = in.readString();
        releaseDate = in.readString();
        image = in.readString();
        expiry_date = in.readString();
        duration = in.readString();
        itemID = in.readString();
        dataAttr = in.readString();
        firstChar = in.readString();
        labelOrder = in.readString();
        hit = in.readString();
        likeCount = in.readString();
        commentCount = in.readString();
        rating = in.readString();
        w1 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored because every value is a plain string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(entityID);
        parcel.writeString(type);
        parcel.writeString(seo);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(data);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeString(status);
        parcel.writeString(label);
        parcel.writeString(title);
        parcel.writeString(releaseDate);
        parcel.writeString(image);
        parcel.writeString(expiry_date);
        parcel.writeString(duration);
        parcel.writeString(itemID);
        parcel.writeString(dataAttr);
        parcel.writeString(firstChar);
        parcel.writeString(labelOrder);
        parcel.writeString(hit);
        parcel.writeString(likeCount);
        parcel.writeString(commentCount);
        parcel.writeString(rating);
        parcel.writeString(w1);
    }
    public static final Creator<SearchData> CREATOR = new Creator<SearchData>() {
        @Override
        public SearchData createFromParcel(Parcel in) {
            return new SearchData(in);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };
}
