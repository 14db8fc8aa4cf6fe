/*
 * Detail record parsed by Gson from JSON and also passable as an Android Parcel or by Java
 * serialization. Nearly every field is a string, dates, durations and flags included, so any
 * parsing is left to callers. Parcelling covers only the thirty string fields, which writeToParcel
 * and the Parcel constructor move in one fixed order. Gson and Java serialization also carry the
 * analytics object and the flavors map. Because ActionResponse is not Serializable, its success
 * and message are not serialized and are reset by its constructor on deserialization.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class DetailResponse extends ActionResponse implements Parcelable, Serializable {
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
	/**
	 * Declared as a String, so Gson accepts only a JSON string or primitive under data, not a
	 * nested object.
	 */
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
	public String expiryDate;
	@SerializedName("duration")
	public String duration;
	@SerializedName("short_description")
	public String shortDescription;
	@SerializedName("not_expired_new")
	public String notExpiredNew;
	@SerializedName("is_new")
	public String isNew;
	@SerializedName("tv_channel_id")
	public String tvChannelID;
	@SerializedName("content_type")
	public String contentType;
	@SerializedName("category_id")
	public String categoryID;
	@SerializedName("tags")
	public String tags;
	@SerializedName("p_casts")
	public String pCasts;
	@SerializedName("content_id")
	public String contentID;
	@SerializedName("order_no")
	public String orderNo;
	@SerializedName("item_id")
	public String itemID;
	@SerializedName("alias")
	public String alias;
	@SerializedName("download_url")
	public String downloadUrl;
	@SerializedName("alternative_url")
	public String alternativeUrl;
	/**
	 * Pins the Java serialization version so that serialized instances remain readable after
	 * recompiling, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Carried by Gson and Java serialization but not written to the parcel, so it is null on an
	 * instance rebuilt through CREATOR.
	 */
	@SerializedName("analytics")
	public Analytics analytics;

	/**
	 * Gson converts each JSON object key into an Integer, so a non-numeric key makes parsing fail;
	 * like analytics, this map is left out of the parcel.
	 */
	@SerializedName("flavors")
	public HashMap<Integer,String> flavors;

	/**
	 * No-argument constructor used by Gson.
	 */
	public DetailResponse() {
		super();
	}

	// Parcelling part
	public DetailResponse(Parcel in) {
		// Reads the thirty strings in writeToParcel's order; any change to one list must be
		// mirrored in the other, or later values shift into the wrong fields. The success and
		// message inherited from ActionResponse are not read and keep their defaults.
		this.id = in.readString();
		this.entityID = in.readString();
		this.type = in.readString();
		this.seo = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.data = in.readString();
		this.createdAt = in.readString();
		this.updatedAt = in.readString();
		this.status = in.readString();
		this.label = in.readString();
		this.title = in.readString();
		this.releaseDate = in.readString();
		this.image = in.readString();
		this.expiryDate = in.readString();
		this.duration = in.readString();
		this.shortDescription = in.readString();
		this.notExpiredNew = in.readString();
		this.isNew = in.readString();
		this.tvChannelID = in.readString();
		this.contentType = in.readString();
		this.categoryID = in.readString();
		this.tags = in.readString();
		this.pCasts = in.readString();
		this.contentID = in.readString();
		this.orderNo = in.readString();
		this.itemID = in.readString();
		this.alias = in.readString();
		this.downloadUrl = in.readString();
		this.alternativeUrl = in.readString();
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
public int describeContents() {
		return 0;
	}

	/**
	 * Android's required CREATOR field, which delegates to the Parcel constructor; newArray only
	 * allocates an empty typed array.
	 */
	public static final Parcelable.Creator<DetailResponse> CREATOR = new Parcelable.Creator<DetailResponse>() {
		public DetailResponse createFromParcel(Parcel in) {
			return new DetailResponse(in);
		}

		public DetailResponse[] newArray(int size) {
			return new DetailResponse[size];
		}
	};

	/**
	 * Writes id through alternativeUrl in the order the Parcel constructor reads them; flags are
	 * ignored.
	 */
	@Override
public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(entityID);
		dest.writeString(type);
		dest.writeString(seo);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(data);
		dest.writeString(createdAt);
		dest.writeString(updatedAt);
		dest.writeString(status);
		dest.writeString(label);
		dest.writeString(title);
		dest.writeString(releaseDate);
		dest.writeString(image);
		dest.writeString(expiryDate);
		dest.writeString(duration);
		dest.writeString(shortDescription);
		dest.writeString(notExpiredNew);
		dest.writeString(isNew);
		dest.writeString(tvChannelID);
		dest.writeString(contentType);
		dest.writeString(categoryID);
		dest.writeString(tags);
		dest.writeString(pCasts);
		dest.writeString(contentID);
		dest.writeString(orderNo);
		dest.writeString(itemID);
		dest.writeString(alias);
		dest.writeString(downloadUrl);
		dest.writeString(alternativeUrl);
	}
}
