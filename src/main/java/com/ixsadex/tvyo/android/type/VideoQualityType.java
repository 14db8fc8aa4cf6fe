package com.ixsadex.tvyo.android.type;

/**
 * Video qualities the user can choose. The bandwidth is in bits per second with 64 kbps of audio
 * included, so 564000 matches the 500 kbps flavor. AUTO leaves the choice to the player.
 */
public enum VideoQualityType {
	AUTO(0, null),
	LOW(1, 364000),
	MEDIUM(2, 564000),
	HIGH(3, 1064000);

	private int id;
	private Integer bandwidth;

	private VideoQualityType(int id, Integer bandwidth) {
		this.id = id;
		this.bandwidth = bandwidth;
	}

	public Integer getBandwidth() {
		return bandwidth;
	}

	/**
	 * An unknown id gives AUTO, never null.
	 */
	public static VideoQualityType getById(int id) {
		for (VideoQualityType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return AUTO;
	}
}
