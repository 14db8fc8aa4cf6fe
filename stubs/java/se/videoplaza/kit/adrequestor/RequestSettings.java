// Stand-in for the VideoPlaza ad SDK: the request settings, which no ad service reads.
package se.videoplaza.kit.adrequestor;

public class RequestSettings {

	public void addInsertionPointType(String insertionPointType) {
	}

	public void setHeight(int height) {
	}

	public void setWidth(int width) {
	}

	public void setMaxBitRate(int maxBitRate) {
	}
}
