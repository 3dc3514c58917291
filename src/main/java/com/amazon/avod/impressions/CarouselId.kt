package com.amazon.avod.impressions

import kotlin.jvm.JvmStatic

/**
 * Unique identifier to distinguish a carousel in CS API.
 * @param carouselPosition - position of the carousel
 * @param carouselAnalytics - carousel analytics
 * @param pageInfo - if an impression is in a page other than the Android/iOS generic pages, it
 * is required to keep track of the custom page information.
 */
data class CarouselId(val carouselPosition: Int, val carouselAnalytics: String?, val pageInfo: Map<String, String>? = null) {
    companion object {
        private const val CLIENT_SIDE_METRICS_KEY = "ClientSideMetrics"

        @JvmStatic
        fun forAnalyticsAndPosition(analytics: Map<String, String>, position: Int): CarouselId {
            // A missing ClientSideMetrics entry leaves the carousel analytics null; page info is
            // always null here.
            return CarouselId(position, analytics[CLIENT_SIDE_METRICS_KEY])
        }

        /**
         * Create [CarouselId] for a list that is not part of a carousel (e.g. search results)
         */
        @JvmStatic
        fun forListPage(analytics: Map<String, String>): CarouselId {
            // Lists outside a carousel always get position 0.
            return forAnalyticsAndPosition(analytics, 0)
        }   

        /**
        * If an impression is in a page other than the Android/iOS generic pages, it is required to keep track of the custom page information.
        */
        @JvmStatic
        fun forCustomPageInfo(pageInfoAnalytics: Map<String, String>, position: Int): CarouselId {
            // Carousel analytics stay null, and the page map is kept as given.
            return CarouselId(position, null, pageInfoAnalytics)
        }
    }
}
