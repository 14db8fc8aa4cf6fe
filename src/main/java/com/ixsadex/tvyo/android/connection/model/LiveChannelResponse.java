/*
 * Parcelable wrapper around a list of LiveChannel, written and read as one typed list.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelResponse implements Parcelable {
	/**
	 * Has no SerializedName, so Gson uses the field name channels as the JSON key.
	 */
	public List<LiveChannel> channels = new ArrayList<LiveChannel>();

	public LiveChannelResponse() {
		super();
		// Replaces the list the initializer just made, so the list is empty either way.
		channels = new ArrayList<LiveChannel>();
	}

	// Parcelling part
	public LiveChannelResponse(Parcel in) {
		// Relies on the field initializer for a non-null list, since this constructor does not
		// create one.
		in.readTypedList(channels, LiveChannel.CREATOR);
	}

	@Override
public int describeContents() {
		return 0;
	}

    public static final Parcelable.Creator<LiveChannelResponse> CREATOR = new Parcelable.Creator<LiveChannelResponse>() {
        public LiveChannelResponse createFromParcel(Parcel in) {
            return new LiveChannelResponse(in);
        }

        public LiveChannelResponse[] newArray(int size) {
            return new LiveChannelResponse[size];
        }
    };

	@Override
public void writeToParcel(Parcel dest, int flags) {
		// Writes the list length and then each LiveChannel through LiveChannel.writeToParcel.
		dest.writeTypedList(channels);
	}
}
