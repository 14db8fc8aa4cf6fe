// Stand-in for the VideoPlaza ad SDK: a video creative as the model names it.
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

public class LinearCreative extends Creative {

	private String clickThroughUri;
	private final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	public String getClickThroughUri() {
		return clickThroughUri;
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}
}
