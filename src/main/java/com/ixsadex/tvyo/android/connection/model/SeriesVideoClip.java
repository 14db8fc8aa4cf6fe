package com.ixsadex.tvyo.android.connection.model;

import android.content.Context;

import com.ixsadex.tvyo.android.type.ContentType;

/**
 * One row of a series page: an episode, a trailer or a clip. The content type always opens the
 * details screen, which plays the video.
 */
public class SeriesVideoClip {

	private String title;
	private String subtitle;
	private String duration;
	private String image;
	private String itemId;
	private String seo;
	private ContentType contentType;

	public SeriesVideoClip(TrailerDetail trailerDetail) {
		this.title = trailerDetail.label != null ? trailerDetail.label : trailerDetail.title;
		this.subtitle = trailerDetail.title;
		this.duration = trailerDetail.duration;
		this.image = trailerDetail.image;
		this.itemId = trailerDetail.itemID;
		this.seo = trailerDetail.seo;
		this.contentType = ContentType.VIDEO;
	}

	/**
	 * The subtitle names the season and the episode, e.g. "2. Sezon 5. Bölüm".
	 */
	public SeriesVideoClip(EpisodeDetail episodeDetail, Context context) {
		this.title = episodeDetail.label != null ? episodeDetail.label : episodeDetail.title;
		if (episodeDetail.season != null && episodeDetail.episode != null) {
			this.subtitle = episodeDetail.season + ". Sezon " + episodeDetail.episode + ". Bölüm";
		} else {
			this.subtitle = episodeDetail.title;
		}
		this.duration = episodeDetail.duration;
		this.image = episodeDetail.image;
		this.itemId = episodeDetail.item_id;
		this.seo = episodeDetail.seo;
		this.contentType = ContentType.DIZI_BOLUM;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Seconds as a number string; "0" when the server sent none.
	 */
	public String getDuration() {
		if (duration == null || duration.trim().length() == 0) {
			return "0";
		}
		return duration.trim();
	}

	public String getImage() {
		return image;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSeo() {
		return seo;
	}

	public ContentType getContentType() {
		return contentType;
	}
}
