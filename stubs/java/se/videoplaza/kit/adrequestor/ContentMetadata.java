// Stand-in for the VideoPlaza ad SDK: the content targeting, which no ad service reads.
package se.videoplaza.kit.adrequestor;

public class ContentMetadata {

	public void setCategory(String category) {
	}

	public void addTag(String tag) {
	}
}
