package com.amazon.avod.ads.api.livetracking;

import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Describes a template-styled url for reporting ad tracking events
 */
@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public class TemplatedEventTracker {
    /**
     * Used when no marker is given. Markers appear in the url wrapped in square brackets, e.g.
     * [EVENTTYPE].
     */
    private static final String DEFAULT_EVENT_MARKER = "EVENTTYPE";
    private static final String BRACKETED_MARKER_FORMAT = "[%s]";

    private final String mTrackerUrl;
    private final String mEventMarker;

    public TemplatedEventTracker(@Nonnull final String trackerUrl) {
        this(trackerUrl, DEFAULT_EVENT_MARKER);
    }

    public TemplatedEventTracker(@Nonnull final String trackerUrl, @Nonnull final String eventMarker) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(trackerUrl), "trackerUrl can't be empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(eventMarker), "eventMarker can't be empty");

        this.mTrackerUrl = trackerUrl;
        this.mEventMarker = eventMarker;
    }

    /**
     * Verifies that the template has markers for all the provided required markers
     * @param requiredMarkers list of required markers
     * @return whether or not all the markers were found
     */
    public boolean verify(@Nonnull final Collection<String> requiredMarkers) {
        // Scans the url for [name] pairs and collects every name. For example,
        // "t=[EVENTTYPE]&c=[CB]" yields EVENTTYPE and CB. An opening bracket with no closing one
        // fails at once. Nested brackets aren't split: "[a[b]" gives the single marker "a[b".
        final Set<String> parsedMarkers = new HashSet<>();

        // O(n^2) in terms of length of template string, not big deal since it'll be short
        int startIndex = 0;
        while (startIndex < mTrackerUrl.length()) {
            if (mTrackerUrl.charAt(startIndex) != '[') {
                startIndex++;
                continue;
            }

            // find matching index and verify the marker is complete
            int endIndex = startIndex;
            while (endIndex < mTrackerUrl.length() && mTrackerUrl.charAt(endIndex) != ']') {
                endIndex++;
            }
            if (endIndex == mTrackerUrl.length()) {
                DLog.warnf("TemplatedEventTracker.verify: malformed template url, marker start at %d didn't end", startIndex);
                return false;
            }

            // get the marker
            final String marker = mTrackerUrl.substring(startIndex + 1, endIndex);
            parsedMarkers.add(marker);

            // continue the search for the next marker
            startIndex = endIndex + 1;
        }

        // check to be sure that all of the required markers are there
        boolean valid = true;
        // Checks every required marker instead of stopping at the first miss, so each missing one
        // gets logged. An empty collection returns true.
        for (final String requiredMarker : requiredMarkers) {
            if (!parsedMarkers.contains(requiredMarker)) {
                DLog.warnf("TemplatedEventTracker.verify: required marker %s not found", requiredMarker);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * @param eventType the type of tracking event
     * @param markersAndData - should not include the event marker
     * @return the event tracking Url
     */
    public String createEventTrackerUrl(
            @Nonnull final String eventType,
            @Nonnull final Map<String, String> markersAndData) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(eventType), "eventType can't be empty");
        Preconditions.checkNotNull(markersAndData, "markersAndData can't be empty");

        // The event marker is replaced first, so a map entry keyed by it finds nothing left to
        // replace. Values are inserted verbatim with no URL encoding, and a null value throws
        // NullPointerException from String.replace.
        String trackingUrl = replaceMarker(mTrackerUrl, mEventMarker, eventType);

        // Entries are applied in map iteration order. A value that itself contains a bracketed
        // marker can be rewritten by a later entry.
        for (final Map.Entry<String, String> markerAndDatum : markersAndData.entrySet()) {
            trackingUrl = replaceMarker(trackingUrl, markerAndDatum.getKey(), markerAndDatum.getValue());
        }

        return trackingUrl;
    }

    /**
     * @param macros macro substitutions
     * @return populated tracking url
     */
    public String createEventTrackerUrl(@Nonnull final Map<String, String> macros) {
        // Unlike the two-argument form, the event marker gets no special treatment and is replaced
        // only if it is a key in macros. Every occurrence of each [key] is replaced, and markers
        // with no matching key stay in the url.
        Preconditions.checkNotNull(macros, "macros can't be null");

        String trackingUrl = mTrackerUrl;
        for (final Map.Entry<String, String> macro : macros.entrySet()) {
            trackingUrl = trackingUrl.replace(String.format(BRACKETED_MARKER_FORMAT, macro.getKey()), macro.getValue());
        }

        return trackingUrl;
    }

    public String getTrackerUrl() {
        return mTrackerUrl;
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mTrackerUrl", mTrackerUrl)
                .toString();
    }

    private String replaceMarker(@Nonnull final String trackingUrl, @Nonnull final String marker, @Nonnull final String value) {
        final String bracketedMarker = String.format(BRACKETED_MARKER_FORMAT, marker);
        return trackingUrl.replace(bracketedMarker, value);
    }

    /**
     * Both url and marker count for equality, even though toString shows only the url.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TemplatedEventTracker that = (TemplatedEventTracker) o;
        return Objects.equal(mTrackerUrl, that.mTrackerUrl)
                && Objects.equal(mEventMarker, that.mEventMarker);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTrackerUrl, mEventMarker);
    }
}
