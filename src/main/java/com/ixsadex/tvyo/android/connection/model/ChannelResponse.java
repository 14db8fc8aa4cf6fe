package com.ixsadex.tvyo.android.connection.model;

import java.util.ArrayList;

/**
 * Holds the channel list of the channels screen. The list may be null when loading failed.
 */
public class ChannelResponse {

	private ArrayList<Channel> channels;

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}
}
