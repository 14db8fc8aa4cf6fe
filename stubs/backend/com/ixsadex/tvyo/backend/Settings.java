// Stands in for the backend servers' settings (not rebuilt): the values decided with the app, for running and testing it here.
package com.ixsadex.tvyo.backend;

public class Settings {

	public static final String API_HOST = "www.videoportal.example";
	public static final String TWEETS_HOST = "tweets.example";
	public static final String ADS_HOST = "ads.sample-video.example";
	public static final String MEDIA_HOST = "media.videoportal.example";
	public static final String LIVE_HOST = "live.videoportal.example";

	public static final int HTTPS_PORT = 443;
	public static final int HTTP_PORT = 80;
	public static final int REMOTE_PORT = 8124;

	public static final String API_USERNAME = "YOUR_API_USERNAME";
	public static final String API_PASSWORD = "YOUR_API_PASSWORD";
	public static final String HASH_SECRET = "YOUR_HASH_SECRET";

	public static final String NO_SESSION = "not_logged_in";
	public static final String WRONG_PASS = "wrong_password";

	public static final String DIZI = "88";
	public static final String MUZIK = "89";
	public static final String SPOR = "90";
	public static final String EPISODE = "92";
	public static final String VIDEO = "131";
	public static final String CHANNEL = "133";
	public static final String RADIO = "134";

	public static final int EPISODES = 1;
	public static final int TRAILERS = 2;
	public static final int CLIPS = 3;

	/** The remote-control pairing PIN, printed at start. */
	public static final String REMOTE_PIN = System.getProperty("tvyo.remote.pin", "1234");

	/** The catalogue data file, relative to the working directory unless tvyo.catalog names another. */
	public static final String CATALOG = System.getProperty("tvyo.catalog", "stubs/backend/catalog.json");
}
