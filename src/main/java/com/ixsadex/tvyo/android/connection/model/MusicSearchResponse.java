/*
 * Search result holding a count and a list of SearchData, parsed by Gson and carried as a Parcel
 * with the count first and then the list.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchResponse extends ActionResponse implements Parcelable {
	/**
	 * A primitive int, so a missing count key leaves 0; it is read separately from the list and
	 * need not equal data.size().
	 */
	@SerializedName("count")
	public int count;
	/**
	 * Starts as an empty list, which the Parcel constructor needs because readTypedList fills an
	 * existing list.
	 */
	@SerializedName("list")
	public List<SearchData> data = new ArrayList<>();

	public MusicSearchResponse() {
		super();
	}

	// Parcelling part
	public MusicSearchResponse(Parcel in) {
        // Must read count before the list, matching writeToParcel; otherwise the count would be
        // taken as the list length.
        count = in.readInt();
		in.readTypedList(data, SearchData.CREATOR);
	}

	@Override
public int describeContents() {
		return 0;
	}

    public static final Parcelable.Creator<MusicSearchResponse> CREATOR = new Parcelable.Creator<MusicSearchResponse>() {
        public MusicSearchResponse createFromParcel(Parcel in) {
            return new MusicSearchResponse(in);
        }

        public MusicSearchResponse[] newArray(int size) {
            return new MusicSearchResponse[size];
        }
    };

	@Override
public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, followed by the list's length and its entries.
        dest.writeInt(count);
		dest.writeTypedList(data);
	}
}
