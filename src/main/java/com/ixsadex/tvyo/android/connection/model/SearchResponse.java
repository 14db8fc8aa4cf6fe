/*
 * Holds a search reply whose groups map category keys to SearchCategory results, and gives a fixed
 * display order and a label for the known keys. The parcel carries groups and then total, and the
 * Parcel constructor reads them back in that order.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchResponse extends ActionResponse implements Parcelable {

    @SerializedName("filtered_types")
    public String[] filteredTypes;
    @SerializedName("groups")
    public HashMap<String, SearchCategory> groups;
    @SerializedName("total")
    public String total;

    public SearchResponse() {
    }

    public SearchResponse(Parcel in) {
        groups = in.readHashMap(getClass().getClassLoader());
        total = in.readString();
    }

    public static final Creator<SearchResponse> CREATOR = new Creator<SearchResponse>() {
        @Override
        public SearchResponse createFromParcel(Parcel in) {
            return new SearchResponse(in);
        }

        @Override
        public SearchResponse[] newArray(int size) {
            return new SearchResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(groups);
        parcel.writeString(total);
    }

    /**
     * Builds a fresh map on each call and returns the label for a known key, or null for any other
     * key; for example, "90" gives the label stored for it and "7" gives null.
     */
    static public String categoryKey2Name(String key){
        HashMap<String,String> names = new HashMap<String, String>();

        names.put("92","Dizi Bölümleri");
        names.put("88","Dizi");
        names.put("89","Müzik");
        names.put("90","Spor");
        names.put("131","Video");

        return names.get(key);
    }

    /**
     * Copies the five known keys in the fixed order 92, 88, 89, 90, 131, skipping missing ones and
     * dropping unknown keys, so groups that hold 131 and 88 come back as 88 then 131. groups must
     * be non-null here because it is read without a check.
     */
    public LinkedHashMap<String, SearchCategory> getSortedGroups(){
        LinkedHashMap<String, SearchCategory> sorted = new LinkedHashMap<>();

        if(groups.get("92") != null)
            sorted.put("92",groups.get("92"));
        if(groups.get("88") != null)
            sorted.put("88",groups.get("88"));
        if(groups.get("89") != null)
            sorted.put("89",groups.get("89"));
        if(groups.get("90") != null)
            sorted.put("90",groups.get("90"));
        if(groups.get("131") != null)
            sorted.put("131",groups.get("131"));

        return sorted;
    }
}
