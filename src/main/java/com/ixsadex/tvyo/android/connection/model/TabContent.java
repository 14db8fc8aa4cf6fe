/*
 * Holds one question and answer entry with its category, order and seo strings, filled by Gson and
 * flattened into an Android Parcel. writeToParcel and the Parcel constructor visit the fields in
 * the same declaration order, because a Parcel stores values by position.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TabContent implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public String status;
    @SerializedName("faq_category")
    public String faqCategory;
    @SerializedName("answer")
    public String answer;
    @SerializedName("question")
    public String question;
    /**
     * order_no is a string, so sorting entries by it compares text unless it is parsed first; as
     * text, "10" sorts before "9".
     */
    @SerializedName("order_no")
    public String orderNo;
    @SerializedName("seo")
    public String seo;
    @SerializedName("category_name")
    public String categoryName;

    public TabContent(){

    }

    /**
     * Each readString matches the writeString at the same position, and a null field comes back as
     * null.
     */
    public TabContent(Parcel in) {
        id = in.readString();
        status = in.readString();
        faqCategory = in.readString();
        answer = in.readString();
        question = in.readString();
        orderNo = in.readString();
        seo = in.readString();
        categoryName = in.readString();
    }

    public static final Creator<TabContent> CREATOR = new Creator<TabContent>() {
        @Override
        public TabContent createFromParcel(Parcel in) {
            return new TabContent(in);
        }

        @Override
        public TabContent[] newArray(int size) {
            return new TabContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(status);
        parcel.writeString(faqCategory);
        parcel.writeString(answer);
        parcel.writeString(question);
        parcel.writeString(orderNo);
        parcel.writeString(seo);
        parcel.writeString(categoryName);
    }
}
