// Stands in for the backend servers' content database (not rebuilt): the catalogue data file and the rows every list endpoint renders from it.
package com.ixsadex.tvyo.backend;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Catalog {

	private static final Locale TR = new Locale("tr", "TR");
	private static final String[] SEARCH_CODES = { Settings.EPISODE, Settings.DIZI, Settings.MUZIK, Settings.SPOR, Settings.VIDEO };

	final JsonObject data;
	final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> liveChannels = new LinkedHashMap<String, JsonObject>();

	Catalog(String path) throws Exception {
		try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("items"))
			items.put(str(e.getAsJsonObject(), "item_id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("liveChannels"))
			liveChannels.put(str(e.getAsJsonObject(), "item_id"), e.getAsJsonObject());
	}

	JsonObject section(String name) {
		return data.has(name) ? data.getAsJsonObject(name) : new JsonObject();
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static long num(JsonObject o, String key, long fallback) {
		try {
			return Long.parseLong(str(o, key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static List<String> ids(JsonObject o, String key) {
		List<String> list = new ArrayList<String>();
		if (o != null && o.has(key))
			for (JsonElement e : o.getAsJsonArray(key))
				list.add(e.getAsString());
		return list;
	}

	static <T> List<T> page(List<T> all, int limit, int page) {
		int from = Math.max(0, (page - 1) * limit);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	JsonObject item(String id) {
		return id == null ? null : items.get(id);
	}

	String type(String id) {
		return str(item(id), "type");
	}

	boolean expired(JsonObject item, long now) {
		return num(item, "expiry_date", Long.MAX_VALUE) < now;
	}

	/** The series an item belongs to: itself for a series, its series_id for an episode, trailer or clip. */
	JsonObject seriesOf(String id) {
		JsonObject item = item(id);
		if (item == null)
			return null;
		return Settings.DIZI.equals(str(item, "type")) ? item : item(str(item, "series_id"));
	}

	/** Layout row (Item): what LayoutListAdapter and the related-video list show. */
	JsonObject row(JsonObject item) {
		JsonObject row = new JsonObject();
		row.addProperty("item_id", str(item, "item_id"));
		row.addProperty("entityID", str(item, "item_id"));
		for (String key : new String[] { "title", "label", "type", "duration", "image", "badge_image", "seo" })
			row.addProperty(key, str(item, key));
		return row;
	}

	JsonArray rows(List<String> ids) {
		JsonArray rows = new JsonArray();
		for (String id : ids)
			if (item(id) != null)
				rows.add(row(item(id)));
		return rows;
	}

	/** The one getDetail object: the record's texts, its flavors, analytics, and a series' counts. */
	JsonObject detail(JsonObject item) {
		JsonObject detail = new JsonObject();
		detail.addProperty("success", true);
		detail.addProperty("message", "");
		for (Map.Entry<String, JsonElement> e : item.entrySet())
			if (e.getValue().isJsonPrimitive())
				detail.addProperty(e.getKey(), e.getValue().getAsString());
		if (item.has("flavors"))
			detail.add("flavors", item.get("flavors"));
		JsonObject analytics = new JsonObject();
		analytics.addProperty("category", str(item, "alias"));
		analytics.addProperty("label", str(item, "label"));
		analytics.addProperty("title", str(item, "title"));
		detail.add("analytics", analytics);
		if (Settings.DIZI.equals(str(item, "type"))) {
			List<String> seasons = new ArrayList<String>();
			for (String id : ids(item, "episodes"))
				if (!seasons.contains(str(item(id), "season")))
					seasons.add(str(item(id), "season"));
			detail.addProperty("count_season", String.valueOf(seasons.size()));
			detail.addProperty("count_episode", String.valueOf(ids(item, "episodes").size()));
			detail.addProperty("count_clip", String.valueOf(ids(item, "clips").size()));
		}
		return detail;
	}

	/** A row of the series tabs: EpisodeDetail and TrailerDetail in one object. */
	JsonObject seriesRow(JsonObject item) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "item_id", "id", "episode", "season", "title", "label", "duration", "image", "seo", "serie_name",
				"description", "tags", "release_date", "expiry_date", "status" })
			row.addProperty(key, str(item, key));
		row.addProperty("content_type", str(item, "type"));
		return row;
	}

	/** A search row (SearchData): every value a string. */
	JsonObject searchRow(JsonObject item) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "id", "item_id", "type", "seo", "name", "description", "label", "title", "release_date", "image",
				"expiry_date", "duration", "status" })
			row.addProperty(key, str(item, key));
		return row;
	}

	/** The search group of an item: episode, series, music, sport or other video; null for what search does not list. */
	static String searchCode(JsonObject item) {
		String type = str(item, "type");
		for (String code : SEARCH_CODES)
			if (code.equals(type))
				return code;
		return null;
	}

	static String[] searchCodes() {
		return SEARCH_CODES.clone();
	}

	/** Lower case with Turkish letters folded, so that "ask" finds "Aşk". */
	static String fold(String s) {
		String lower = s.toLowerCase(TR);
		StringBuilder b = new StringBuilder(lower.length());
		for (char c : lower.toCharArray()) {
			int i = "çğıöşüâîû".indexOf(c);
			b.append(i < 0 ? c : "cgiosuaiu".charAt(i));
		}
		return b.toString();
	}

	/** Case-insensitive (Turkish rules); a keyword typed without Turkish letters also matches the folded text. */
	static boolean contains(String text, String keyword) {
		String k = keyword.trim().toLowerCase(TR);
		return text.toLowerCase(TR).contains(k) || fold(k).equals(k) && fold(text).contains(k);
	}

	boolean matches(JsonObject item, String keyword) {
		if (keyword.trim().isEmpty())
			return false;
		for (String key : new String[] { "label", "title", "name", "tags", "singer", "song" })
			if (contains(str(item, key), keyword))
				return true;
		return false;
	}

	/** The bitrates (kbps) of a media record: the keys of its flavors. */
	List<Integer> bitrates(String id) {
		JsonObject record = items.containsKey(id) ? items.get(id) : liveChannels.get(id);
		List<Integer> list = new ArrayList<Integer>();
		if (record != null && record.has("flavors"))
			for (String key : record.getAsJsonObject("flavors").keySet())
				list.add(Integer.valueOf(key));
		return list;
	}
}
