/*
 * Builds two lists of subtitle tracks, one for the main content and one for the trailer, from a
 * JSON object whose "content" and "trailer" sections each hold a "languages" array. Missing
 * sections, arrays or non-object entries are skipped, so a list ends up empty rather than null.
 * hasSubtitlesForUrlType checks the trailer list only for TRAILER and the content list for every
 * other url type. The Parcel form writes content then trailer, and the private Parcel constructor
 * reads them back in that same order.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data model for subtitle URLs.
 */
public class Subtitles implements Parcelable {
    /**
     * Fallback format name for entries that carry no "format" key.
     */
    private static final String DFXP = SubtitleFormat.DFXP.name();

    /**
     * Filled only by the constructors; the getters hand out these same lists, so changes made by
     * callers show up in this object.
     */
    private final List<Subtitle> mContent = Lists.newLinkedList();
    private final List<Subtitle> mTrailer = Lists.newLinkedList();

    public Subtitles(final JSONObject subtitlesJson) {
        if (null != subtitlesJson) {
            final JSONObject content = subtitlesJson.optJSONObject("content");
            // A null section leaves its list empty, because parseSubtitles returns without adding
            // anything.
            parseSubtitles(content, mContent);

            final JSONObject trailer = subtitlesJson.optJSONObject("trailer");
            parseSubtitles(trailer, mTrailer);
        }
    }

    private void parseSubtitles(final JSONObject type, final List<Subtitle> attachTo) {
        if (null != type) {
            final JSONArray languages = type.optJSONArray("languages");

            if (null != languages) {
                for (int i = 0; i < languages.length(); i++) {
                    final JSONObject language = languages.optJSONObject(i);

                    if (null != language) {
                        // Keys without a fallback get optString's default instead of null.
                        final String displayName = language.optString("displayName");
                        final String languageCode = language.optString("languageCode");
                        final String url = language.optString("url");
                        // Missing "type" or "subtype" keys fall back to SUBTITLE and DIALOG.
                        final String type2 = language.optString("type", SubtitleType.SUBTITLE.name());
                        final String subtype = language.optString("subtype", SubtitleSubtype.DIALOG.name());
                        final String format = language.optString("format", DFXP);
                        final String trackGroupId = language.optString("trackGroupId");
                        // Tracks parsed from JSON are never marked as the default track.
                        final boolean isDefaultTrack = false;
                        attachTo.add(new Subtitle(displayName,
                                                  languageCode,
                                                  url,
                                                  type2,
                                                  subtype,
                                                  format,
                                                  trackGroupId,
                                                  isDefaultTrack));
                    }
                }
            }
        }
    }

    /**
     * @return all of the subtitles that belong to a story.
     */
    public List<Subtitle> getContentSubtitles() {
        return mContent;
    }

    /**
     * @return all of the subtitles that belong to a trailer
     */
    public List<Subtitle> getTrailerSubtitles() {
        return mTrailer;
    }

    /**
     * @param urlType the type of content we are getting subtitles for.
     * @return true if there are subtitles of the specified type for the specified story.
     */
    public boolean hasSubtitlesForUrlType(final UrlType urlType) {
        final boolean hasSubtitlesForUrlType;

        // For example, LIVE or CONTENT both fall through to the content list, so only TRAILER
        // consults the trailer list.
        if (UrlType.isTrailer(urlType)) {
            hasSubtitlesForUrlType = !mTrailer.isEmpty();
        } else {
            hasSubtitlesForUrlType = !mContent.isEmpty();
        }

        return hasSubtitlesForUrlType;
    }

    /*
     * Implements the Parcelable interface
     */
    private Subtitles(final Parcel in) {
        // Must read in the same order writeToParcel writes, content first and trailer second, or
        // the two lists would be swapped.
        in.readTypedList(mContent, Subtitle.CREATOR);
        in.readTypedList(mTrailer, Subtitle.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(mContent);
        dest.writeTypedList(mTrailer);
    }

    /**
     * Android uses this static field to rebuild a Subtitles from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<Subtitles> CREATOR = new Parcelable.Creator<Subtitles>() {
        @Override
        public Subtitles createFromParcel(final Parcel in) {
            return new Subtitles(in);
        }

        @Override
        public Subtitles[] newArray(final int size) {
            return new Subtitles[size];
        }
    };
}
