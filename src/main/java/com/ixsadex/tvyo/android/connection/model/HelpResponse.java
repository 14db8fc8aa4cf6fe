/*
 * Holds six lists of TabContent, which Gson reads from the JSON keys "1" through "6" and which are
 * carried between Android components as a Parcel. Each list starts empty, so a key missing from
 * the JSON leaves an empty list rather than null. The Parcel constructor and writeToParcel handle
 * the lists in the same fixed order.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HelpResponse extends ActionResponse implements Parcelable {
	/**
	 * Field initializers create these lists before any constructor body runs; the Parcel
	 * constructor depends on this, because readTypedList fills an existing, non-null list.
	 */
	@SerializedName("1")
	public List<TabContent> yeniBaslayanlara = new ArrayList<TabContent>();
	@SerializedName("2")
	public List<TabContent> teknikDesktek = new ArrayList<TabContent>();
	@SerializedName("3")
	public List<TabContent> sikcaSorualan = new ArrayList<TabContent>();
	@SerializedName("4")
	public List<TabContent> digerSorular = new ArrayList<TabContent>();
	@SerializedName("5")
	public List<TabContent> facebook = new ArrayList<TabContent>();
	@SerializedName("6")
	public List<TabContent> sosyalPaylasim = new ArrayList<TabContent>();

	public HelpResponse() {
		super();
	}

	// Parcelling part
	public HelpResponse(Parcel in) {
		// Reads the six lists in the order writeToParcel wrote them. Each read consumes a length
		// and then that many TabContent entries, so reordering either side mismatches the lists.
		in.readTypedList(yeniBaslayanlara, TabContent.CREATOR);
		in.readTypedList(teknikDesktek, TabContent.CREATOR);
		in.readTypedList(sikcaSorualan, TabContent.CREATOR);
		in.readTypedList(digerSorular, TabContent.CREATOR);
		in.readTypedList(facebook, TabContent.CREATOR);
		in.readTypedList(sosyalPaylasim, TabContent.CREATOR);
	}

	@Override
public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<HelpResponse> CREATOR = new Parcelable.Creator<HelpResponse>() {
		public HelpResponse createFromParcel(Parcel in) {
			return new HelpResponse(in);
		}

		public HelpResponse[] newArray(int size) {
			return new HelpResponse[size];
		}
	};

	@Override
public void writeToParcel(Parcel dest, int flags) {
		// Each writeTypedList writes the list length and then every TabContent through its own
		// writeToParcel.
		dest.writeTypedList(yeniBaslayanlara);
		dest.writeTypedList(teknikDesktek);
		dest.writeTypedList(sikcaSorualan);
		dest.writeTypedList(digerSorular);
		dest.writeTypedList(facebook);
		dest.writeTypedList(sosyalPaylasim);
	}
}
