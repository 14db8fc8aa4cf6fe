// Stand-in for the VideoPlaza ad SDK: a creative's media file as the model names it.
package se.videoplaza.kit.model;

public class MediaFile {

	private String uri;

	public String getUri() {
		return uri;
	}
}
