/*
 * Holds the detail record of one series as Gson parses it, with every value, including counts,
 * flags and colors, kept as a String under its JSON key. It can move between Android components in
 * two ways: as a Parcelable, where writeToParcel and the Parcel constructor must visit the fields
 * in one shared order, and as a Serializable object identified by serialVersionUID. The parcel
 * order differs from the declaration order, so a field's place in the class says nothing about its
 * place in the parcel; only the two method bodies define it.
 */
package com.ixsadex.tvyo.android.connection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeriesDetailResponse extends ActionResponse implements Parcelable, Serializable {

    /**
     * Identifies the serialized form for Java serialization; an object written under one value
     * cannot be read back by a class that declares another.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName("item_id")
    public String itemID;
    @SerializedName("entity_id")
    public String entityID;
    @SerializedName("id")
    public String id;
    @SerializedName("producer_name")
    public String producerName;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    @SerializedName("data")
    public String data;
    @SerializedName("image")
    public String image;
    /**
     * is_abroad, is_new, is_restricted and noBorder arrive as strings, so tests on them compare
     * text, and a missing key leaves the field null.
     */
    @SerializedName("is_abroad")
    public String abroad;
    @SerializedName("content")
    public String content;
    @SerializedName("is_new")
    public String isNew;
    @SerializedName("status")
    public String status;
    @SerializedName("image_list")
    public String imageList;
    @SerializedName("seo")
    public String seo;
    /**
     * The p_ prefixed keys are bound to fields without the prefix, so searching the code for the
     * JSON key finds only the annotation and not the Java name.
     */
    @SerializedName("p_producer_id")
    public String producerID;
    @SerializedName("p_directors")
    public String directors;
    @SerializedName("p_writers")
    public String writers;
    @SerializedName("p_casts")
    public String casts;
    @SerializedName("is_restricted")
    public String isRestricted;
    @SerializedName("label")
    public String label;
    @SerializedName("content_rating")
    public String contentRating;
    @SerializedName("tv_channel_id")
    public String tvChannelID;
    @SerializedName("tv_channel_name")
    public String tvChannelName;
    @SerializedName("tv_channel_image_transparent")
    public String tvChannelImageTransparent;
    @SerializedName("tv_channel_image")
    public String tvChannelImage;
    @SerializedName("image_logo")
    public String imageLogo;
    @SerializedName("image_spotlight")
    public String imageSpotlight;
    @SerializedName("background_image")
    public String backgroundImage;
    /**
     * Colors are kept as raw strings exactly as the JSON sends them; no parsing into a color value
     * happens in this class.
     */
    @SerializedName("border_color")
    public String borderColor;
    @SerializedName("foreground_color")
    public String foregroundColor;
    @SerializedName("noBorder")
    public String noBorder;
    @SerializedName("description")
    public String description;
    /**
     * Season, episode and clip counts are strings, so a caller that needs numbers must parse them,
     * for example "3" to 3, and must handle null.
     */
    @SerializedName("count_season")
    public String countSeason;
    @SerializedName("count_episode")
    public String countEpisode;
    @SerializedName("count_clip")
    public String countClip;
    @SerializedName("release_date")
    public String releaseDate;
    /**
     * Bound to the JSON key expiry_data and not expiry_date; renaming the annotation changes which
     * key fills this field.
     */
    @SerializedName("expiry_data")
    public String expiryDate;
    @SerializedName("duration")
    public String duration;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * The four seo_ fields are declared apart from the rest, but they are written to the parcel
     * last, in the order kunye, video, galeri, gundem.
     */
    @SerializedName("seo_gundem")
    public String seoGundem;
    @SerializedName("seo_kunye")
    public String seoKunye;
    @SerializedName("seo_video")
    public String seoVideo;
    @SerializedName("seo_galeri")
    public String seoGaleri;

    public SeriesDetailResponse() {
    }
    /**
     * Reads each field in the shared parcel order. Adding a field means inserting one readString
     * here and one writeString at the same position in writeToParcel, or every later value lands
     * in the wrong field; for example, dropping the countClip read here would put the clip count
     * into countEpisode.
     */
    public SeriesDetailResponse(Parcel in) {
        countSeason = in.readString();
        countClip = in.readString();
        countEpisode = in.readString();
        noBorder = in.readString();
        isNew = in.readString();
        foregroundColor = in.readString();
        imageSpotlight = in.readString();
        name = in.readString();
        abroad = in.readString();
        tvChannelID = in.readString();
        isRestricted = in.readString();
        image = in.readString();
        imageLogo = in.readString();
        backgroundImage = in.readString();
        borderColor = in.readString();
        producerID = in.readString();
        writers = in.readString();
        directors = in.readString();
        casts = in.readString();
        content = in.readString();
        status = in.readString();
        id = in.readString();
        itemID = in.readString();
        seo = in.readString();
        entityID = in.readString();
        type = in.readString();
        description = in.readString();
        data = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        label = in.readString();
        title = in.readString();
        releaseDate = in.readString();
        expiryDate = in.readString();
        duration = in.readString();
        imageList = in.readString();
        contentRating = in.readString();
        tvChannelName = in.readString();
        tvChannelImageTransparent = in.readString();
        tvChannelImage = in.readString();
        producerName = in.readString();
        seoKunye = in.readString();
        seoVideo = in.readString();
        seoGaleri = in.readString();
        seoGundem = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<SeriesDetailResponse> CREATOR = new Creator<SeriesDetailResponse>() {
        @Override
        public SeriesDetailResponse createFromParcel(Parcel in) {
            return new SeriesDetailResponse(in);
        }

        @Override
        public SeriesDetailResponse[] newArray(int size) {
            return new SeriesDetailResponse[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field with writeString, which accepts null. The flags argument is unused because
     * nothing here depends on the write context.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(countSeason);
        parcel.writeString(countClip);
        parcel.writeString(countEpisode);
        parcel.writeString(noBorder);
        parcel.writeString(isNew);
        parcel.writeString(foregroundColor);
        parcel.writeString(imageSpotlight);
        parcel.writeString(name);
        parcel.writeString(abroad);
        parcel.writeString(tvChannelID);
        parcel.writeString(isRestricted);
        parcel.writeString(image);
        parcel.writeString(imageLogo);
        parcel.writeString(backgroundImage);
        parcel.writeString(borderColor);
        parcel.writeString(producerID);
        parcel.writeString(writers);
        parcel.writeString(directors);
        parcel.writeString(casts);
        parcel.writeString(content);
        parcel.writeString(status);
        parcel.writeString(id);
        parcel.writeString(itemID);
        parcel.writeString(seo);
        parcel.writeString(entityID);
        parcel.writeString(type);
        parcel.writeString(description);
        parcel.writeString(data);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeString(label);
        parcel.writeString(title);
        parcel.writeString(releaseDate);
        parcel.writeString(expiryDate);
        parcel.writeString(duration);
        parcel.writeString(imageList);
        parcel.writeString(contentRating);
        parcel.writeString(tvChannelName);
        parcel.writeString(tvChannelImageTransparent);
        parcel.writeString(tvChannelImage);
        parcel.writeString(producerName);
        parcel.writeString(seoKunye);
        parcel.writeString(seoVideo);
        parcel.writeString(seoGaleri);
        parcel.writeString(seoGundem);
    }
}
