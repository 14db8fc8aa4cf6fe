/*
 * Holds a time reply parsed by Gson, with time as an int, last_date as a long, a device string and
 * a success flag.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class TimeStampResponse {
    @SerializedName("time")
    public int time;
    @SerializedName("last_date")
    public long lastDate;
    @SerializedName("device")
    public String device;
    @SerializedName("success")
    public boolean success;

    /**
     * Lists every field for logging and quotes device, so a null value shows as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "TimeStampResponse{" +
                "time=" + time +
                ", lastDate=" + lastDate +
                ", device='" + device + '\'' +
                ", success=" + success +
                '}';
    }
}
