package com.amazon.avod.media.playback;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

/**
 * The sources of which a playback session can be launched.
 */
public enum PlaybackLaunchSource {
    DEFAULT("default"),
    IN_PLAYBACK_CAROUSEL("in_playback_carousel"),
    SYE_UDP_BLOCKED("sye_udp_blocked"),
    SYE_FALLBACK_MIDSTREAM("sye_fallback_midstream"),
    SYE_PLAYBACK_ERROR("sye_playback_error"),
    ENTITLEMENT_OR_BENEFIT_TIER_CHANGE("entitlement_or_benefit_tier_change"),

    /** For continuous play new playback sessions */
    NEXT_UP_CARD("next_up_card"),
    NEXT_UP_CAROUSEL("next_up_carousel"),
    NEXT_UP_BUTTON("next_up_button"),

    WATCH_FROM_BEGINNING("watch_from_beginning"),
    ;

    private static final ImmutableMap<String, PlaybackLaunchSource> LOOKUP;

    static {
        // ImmutableMap.Builder.build() throws on duplicate keys. Every value string must be
        // unique, or the enum fails to initialize.
        final ImmutableMap.Builder<String, PlaybackLaunchSource> map = ImmutableMap.builder();
        for (final PlaybackLaunchSource source : PlaybackLaunchSource.values()) {
            map.put(source.getValue(), source);
        }
        LOOKUP = map.build();
    }

    private final String mValue;

    PlaybackLaunchSource(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Provides the corresponding {@link PlaybackLaunchSource} for the provided string.
     *
     * @param playbackLaunchSource the item to lookup
     * @return the result of the lookup, or null if no match exists
     */
    @Nullable
    public static PlaybackLaunchSource fromString(final @Nullable String playbackLaunchSource) {
        // Lookup is exact and case-sensitive on the value string, not the constant name. Null or
        // unknown input returns null.
        return LOOKUP.get(playbackLaunchSource);
    }

    /**
     * @return true if this is an SYE fallback case.
     */
    public boolean isSyeFallback() {
        // Adding another Sye fallback source requires listing it here too.
        return this.equals(SYE_FALLBACK_MIDSTREAM)
                || this.equals(SYE_UDP_BLOCKED)
                || this.equals(SYE_PLAYBACK_ERROR);
    }

    /**
     * @return true if this is related to playing a Next Up item
     */
    public boolean isNextUp() {
        // New Next Up sources must be added here to be treated as Next Up.
        return this.equals(NEXT_UP_CARD) || this.equals(NEXT_UP_CAROUSEL) || this.equals(NEXT_UP_BUTTON);
    }
}
