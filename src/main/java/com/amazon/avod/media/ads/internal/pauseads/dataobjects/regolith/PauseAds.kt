/*
 * Models a JSON payload listing pause ad templates, read and written with Gson by their serialized
 * names. Each template keeps its URLs as plain strings, and the checked methods turn them into URI
 * values, throwing on the first bad one. Equality, hashing and toString look only at creative id,
 * media URL and tracking URLs.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

data class PauseAds(
        @SerializedName("pauseAds")
        val pauseAdsTemplate: List<PauseAdsTemplate>
) {
    fun toJson(): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(this)
    }

    companion object {

        /**
         * Has no fallback: malformed JSON raises Gson's exception to the caller.
         */
        fun fromJson(json: String): PauseAds {
            val gson = Gson()
            return gson.fromJson<PauseAds>(json, PauseAds::class.java)
        }
    }

    /**
     * Templates that differ only in ad type, impression URLs, background, actionable or locale
     * compare equal and share a hash.
     */
    data class PauseAdsTemplate(
            @SerializedName("creativeId")
            val creativeId: String,
            @SerializedName("adType")
            val adType: AdType = AdType.STATIC,
            @SerializedName("mediaUrl")
            val mediaUrl: String,
            @SerializedName("trackingUrls")
            val trackingUrls: Map<PauseAdsTrackingUrlTypes, String>,
            @SerializedName("impressionUrls")
            val impressionUrls: List<String>,
            @SerializedName("backgroundUrl")
            val backgroundUrl: String? = null,
            @SerializedName("actionable")
            val actionable: com.amazon.avod.media.playback.pauseads.PauseAdsActionable? = null,
            @SerializedName("locale")
            val locale: String? = null
    ) {

        /**
         * URL parsing throws MalformedURLException for bad syntax or an unknown protocol, and
         * toURI throws URISyntaxException. One bad entry fails the whole call, so no partial list
         * is returned.
         */
        @Throws(MalformedURLException::class, URISyntaxException::class)
        fun checkedImpressionUrl(): List<URI> {
            return impressionUrls.map { url -> URL(url).toURI() }
        }

        @Throws(MalformedURLException::class, URISyntaxException::class)
        fun checkedMediaUrl(): URI {
            return URL(mediaUrl).toURI()
        }

        /**
         * Keys stay the same; the first value that fails to convert aborts the whole map.
         */
        @Throws(MalformedURLException::class, URISyntaxException::class)
        fun checkedTrackingUrl(): Map<PauseAdsTrackingUrlTypes, URI> {
            return trackingUrls.map { entry -> entry.key to URL(entry.value).toURI() }.toMap()
        }

        /**
         * backgroundUrl is optional, and a null value makes the URL constructor throw
         * MalformedURLException instead of returning.
         */
        @Throws(MalformedURLException::class, URISyntaxException::class)
        fun checkedBackgroundUrl(): URI {
            return URL(backgroundUrl).toURI()
        }

        override fun toString(): String {
            return MoreObjects.toStringHelper(this)
                    .add("creativeId", creativeId)
                    .add("mediaUrl", mediaUrl)
                    .add("trackingUrls", trackingUrls)
                    .toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other == null) {
                return false
            }

            val pauseAdsTemplate = other as PauseAdsTemplate
            return Objects.equal(creativeId, pauseAdsTemplate.creativeId) &&
                    Objects.equal(mediaUrl, pauseAdsTemplate.mediaUrl) &&
                    Objects.equal(trackingUrls, pauseAdsTemplate.trackingUrls)
        }

        override fun hashCode(): Int {
            return Objects.hashCode(creativeId, mediaUrl, trackingUrls)
        }

    }
}
