package com.ixsadex.tvyo.android.utilities;

/**
 * Values shared by the whole app: API credentials, the remote-control relay and the setting keys.
 */
public class TvyoConstants {

	public static final String API_USERNAME = "YOUR_API_USERNAME";
	public static final String API_PASSWORD = "YOUR_API_PASSWORD";

	/**
	 * Appended to a value before hashing it for hash_key; the server checks it the same way.
	 */
	public static final String HASH_SECRET = "YOUR_HASH_SECRET";

	public static final String REMOTE_HOST = "remote.videoportal.example";
	public static final int REMOTE_PORT = 8124;

	/**
	 * Messages the server answers with.
	 */
	public enum ErrorCode {
		NO_SESSION("not_logged_in"),
		WRONG_PASS("wrong_password");

		private String code;

		private ErrorCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * User settings; name() is the preference key.
	 */
	public enum Setting {
		USE3G,
		VIDEO_QUALITY
	}

	/**
	 * Tabs of a series page; getId() is the tab parameter of the series service.
	 */
	public enum SeriesDetail {
		EPISODES(1),
		TRAILERS(2),
		CLIPS(3);

		private int id;

		private SeriesDetail(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
}
