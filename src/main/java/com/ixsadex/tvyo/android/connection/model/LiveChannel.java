/*
 * Live channel entry parsed by Gson and passed between Android components as a Parcel. It keeps
 * the current program, the logo, title and share image strings, the hashtags, the stream address
 * and the ids, all as strings. The Parcel constructor and writeToParcel move the ten declared
 * fields in one shared order.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveChannel extends ActionResponse implements Parcelable {

	@SerializedName("current_program")
    public String currentProgram;

	@SerializedName("current_program_item_id")
	public String currentProgramItemId;

	/**
	 * Filled from the image_iphone_logo key, not from a key named like the field.
	 */
	@SerializedName("image_iphone_logo")
    public String imageTransparent;

	@SerializedName("image_title_iphone")
    public String imageTitle;

	@SerializedName("image_share")
	public String imageShare;

	@SerializedName("hashtags")
	public String hashtags;

	/**
	 * Filled from the hls_url key.
	 */
	@SerializedName("hls_url")
    public String url;

    @SerializedName("tv_channels_id")
    public String tvChannelsID;

    @SerializedName("item_id")
    public String itemID;

    @SerializedName("name")
    public String name;

	public LiveChannel() {
		super();
	}

	// Parcelling part
	public LiveChannel(Parcel in) {
		// Reads fields in writeToParcel's order. The inherited success and message are not
		// parcelled and keep their defaults.
		this.currentProgram = in.readString();
		this.currentProgramItemId = in.readString();
		this.imageTransparent = in.readString();
		this.imageTitle = in.readString();
		this.imageShare = in.readString();
		this.hashtags = in.readString();
		this.url = in.readString();
		this.tvChannelsID = in.readString();
		this.itemID = in.readString();
		this.name = in.readString();
	}

	@Override
public int describeContents() {
		return 0;
	}

    /**
     * LiveChannelResponse's readTypedList uses this CREATOR to rebuild each list entry.
     */
    public static final Parcelable.Creator<LiveChannel> CREATOR = new Parcelable.Creator<LiveChannel>() {
        public LiveChannel createFromParcel(Parcel in) {
            return new LiveChannel(in);
        }

        public LiveChannel[] newArray(int size) {
            return new LiveChannel[size];
        }
    };

	/**
	 * The order here must match the Parcel constructor field for field.
	 */
	@Override
public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(currentProgram);
		dest.writeString(currentProgramItemId);
		dest.writeString(imageTransparent);
		dest.writeString(imageTitle);
		dest.writeString(imageShare);
		dest.writeString(hashtags);
		dest.writeString(url);
		dest.writeString(tvChannelsID);
		dest.writeString(itemID);
		dest.writeString(name);
	}
}
