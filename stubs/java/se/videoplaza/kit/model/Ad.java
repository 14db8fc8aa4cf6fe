// Stand-in for the VideoPlaza ad SDK: an ad as the model names it (the stand-in requestor returns none).
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

public class Ad {

	private String type;
	private final List<Creative> creatives = new ArrayList<Creative>();

	public String getType() {
		return type;
	}

	public List<Creative> getCreatives() {
		return creatives;
	}
}
