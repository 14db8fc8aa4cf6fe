package com.ixsadex.tvyo.android.type;

/**
 * Content types by the type id the server sends with every item.
 */
public enum ContentType {
	DIZI("88"),
	MUZIK("89"),
	DIZI_BOLUM("92"),
	VIDEO("131"),
	CHANNEL("133"),
	RADIO("134");

	private String id;

	private ContentType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
