package com.ixsadex.tvyo.android.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HLS master playlist. Blocks on network I/O, so it must run off the UI thread.
 */
public class M3u8Parser {

	private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");

	/**
	 * Maps each variant's BANDWIDTH (bits per second) to its absolute URL. Returns null when the
	 * playlist names no variants, so that callers keep the URL they have.
	 */
	public HashMap<Integer, String> getBandwidthMap(String playlistUrl) throws Exception {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		HttpURLConnection connection = (HttpURLConnection) new URL(playlistUrl).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// The variant URIs are relative to the playlist's address after any redirect.
			URL base = connection.getURL();
			Integer bandwidth = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXT-X-STREAM-INF:")) {
					Matcher matcher = BANDWIDTH.matcher(line);
					bandwidth = matcher.find() ? Integer.valueOf(matcher.group(1)) : null;
				} else if (line.length() > 0 && !line.startsWith("#") && bandwidth != null) {
					map.put(bandwidth, new URL(base, line).toString());
					bandwidth = null;
				}
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
		TvyoUtilities.log("M3u8 variants of " + playlistUrl + ": " + map);
		return map.isEmpty() ? null : map;
	}
}
