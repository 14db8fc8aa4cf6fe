package com.ixsadex.tvyo.android.utilities;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves an alternative media URL to the address that actually serves the media. Blocks on
 * network I/O, so it must run off the UI thread.
 */
public class ParseMediaUrl {

	private static final int MAX_REDIRECTS = 5;

	/**
	 * Follows redirects, also between http and https, and returns the final URL. Returns null when
	 * the media is not served there; callers then play the URL they passed.
	 */
	public String parse(String url) throws Exception {
		URL current = new URL(url);
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection connection = (HttpURLConnection) current.openConnection();
			connection.setInstanceFollowRedirects(false);
			try {
				int code = connection.getResponseCode();
				if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
					current = new URL(current, connection.getHeaderField("Location"));
				} else if (code >= 200 && code < 300) {
					return current.toString();
				} else {
					TvyoUtilities.log("Media url " + current + " answered " + code);
					return null;
				}
			} finally {
				connection.disconnect();
			}
		}
		return null;
	}
}
