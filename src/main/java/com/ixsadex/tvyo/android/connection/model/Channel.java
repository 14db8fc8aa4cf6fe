/*
 * Channel record read by Gson from JSON and also passed between Android components as a Parcel or
 * through Java serialization. Every field is a string, counts and ordering values such as
 * count_video, zindex and order_no included, so callers convert them themselves. writeToParcel and
 * the Parcel constructor move the seventeen declared fields in one fixed sequence, and CREATOR is
 * how Android rebuilds an instance from that stream.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel extends ActionResponse implements Parcelable, Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("rss_source")
	public String rssSource;
	@SerializedName("tv_channel_item_id")
	public String tvChannelItemID;
	@SerializedName("status")
	public String status;
	@SerializedName("image_iphone_title")
	public String imageTitle;
	@SerializedName("zindex")
	public String zIndex;
	@SerializedName("count_video")
	public String countVideo;
	@SerializedName("remote_id")
	public String remoteID;
	@SerializedName("coverphoto")
	public String coverPhoto;
	@SerializedName("image")
	public String image;
	/**
	 * Despite the field name, this is filled from the category_id key.
	 */
	@SerializedName("category_id")
	public String categoryType;
	@SerializedName("owner_id")
	public String ownerID;
	@SerializedName("description")
	public String description;
	@SerializedName("name")
	public String name;
	@SerializedName("order_no")
	public String orderNo;
	@SerializedName("seo")
	public String seo;
	@SerializedName("item_id")
	public String itemID;

	/**
	 * Gson uses this no-argument constructor when parsing JSON.
	 */
	public Channel() {
		super();
	}

	// Parcelling part
	public Channel(Parcel in) {
		// Reads strings in exactly the order writeToParcel writes them; adding, removing or
		// reordering a field on one side without the other shifts every later value into the wrong
		// field. The inherited success and message are not read, so after unparcelling they stay
		// at their defaults, false and null.
		this.id = in.readString();
		this.rssSource = in.readString();
		this.tvChannelItemID = in.readString();
		this.status = in.readString();
		this.imageTitle = in.readString();
		this.zIndex = in.readString();
		this.countVideo = in.readString();
		this.remoteID = in.readString();
		this.coverPhoto = in.readString();
        this.image = in.readString();
		this.categoryType = in.readString();
		this.ownerID = in.readString();
		this.description = in.readString();
		this.name = in.readString();
		this.orderNo = in.readString();
		this.seo = in.readString();
		this.itemID = in.readString();
}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static CREATOR field to turn a parcel back into a Channel, for
	 * example when one is read from an Intent extra or a Bundle; newArray only allocates an empty
	 * typed array.
	 */
	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}

		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};

	/**
	 * Writes the declared fields as strings, nulls included, in the same sequence the Parcel
	 * constructor reads them; flags are not used.
	 */
	@Override
public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(rssSource);
		dest.writeString(tvChannelItemID);
		dest.writeString(status);
		dest.writeString(imageTitle);
		dest.writeString(zIndex);
		dest.writeString(countVideo);
		dest.writeString(remoteID);
		dest.writeString(coverPhoto);
        dest.writeString(image);
		dest.writeString(categoryType);
		dest.writeString(ownerID);
		dest.writeString(description);
		dest.writeString(name);
		dest.writeString(orderNo);
		dest.writeString(seo);
		dest.writeString(itemID);
	}
}
