/*
 * Content types for impression items, each mapped to its reported string. Casing differs between
 * constants, and NULL maps to no string at all.
 */
package com.amazon.avod.impressions

enum class ImpressionItemContentType(val reportableType: String?) {
    TV("TV"),
    Season("Season"),
    Movie("Movie"),
    Series("Series"),
    Link("LINK"),
    Episode("EPISODE"),
    Station("STATION"),
    Event("EVENT"),
    Broadcast("BROADCAST"),
    LiveEventItem("LIVE_EVENT_ITEM"),
    VodEventItem("VOD_EVENT_ITEM"),
    Participant("PARTICIPANT"),
    Concept("CONCEPT"),
    QuickClip("QUICK_CLIP"),
    NULL(null);
}
