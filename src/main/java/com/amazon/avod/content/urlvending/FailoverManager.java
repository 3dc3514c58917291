/*
 * Built by Jackson from a playback resources response and written back under the same property
 * names. It answers two questions: which content url a url set id maps to, and where a url set
 * goes next for a failover type. Failover chains are followed by id through the failover info map
 * and resolved to content urls through the content url map. Each walk keeps a set of visited ids,
 * so a cycle in the response ends the walk instead of looping.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the url sets of a playback resources response (the content url of each url set id) and where each url set
 * fails over to for each {@link FailoverType}, starting from the default url set.
 */
public class FailoverManager {

    private final String mDefaultUrlSetId;
    private final ImmutableMap<String, ContentUrl> mUrlSetIdToContentUrlMap;
    private final ImmutableMap<String, Map<FailoverType, FailoverInfo>> mUrlSetIdToFailoverInfoMap;
    private final ImmutableSet<String> mAllAvailableOrigins;

    @JsonCreator
    public FailoverManager(@JsonProperty("defaultUrlSetId") @Nonnull final String defaultUrlSetId,
            @JsonProperty("urlSetIdToContentUrlMap") @Nonnull final Map<String, ContentUrl> urlSetIdToContentUrlMap,
            @JsonProperty("urlSetIdToFailoverInfoMap") @Nonnull final Map<String, Map<FailoverType, FailoverInfo>> urlSetIdToFailoverInfoMap,
            @JsonProperty("allAvailableOrigins") @Nullable final Set<String> allAvailableOrigins) {
        mDefaultUrlSetId = Preconditions.checkNotNull(defaultUrlSetId, "defaultUrlSetId");
        // Copies the outer maps so later changes to the caller's maps don't reach this object;
        // ImmutableMap.copyOf throws on null keys or values. The inner per-type maps are kept as
        // passed in.
        mUrlSetIdToContentUrlMap = ImmutableMap.copyOf(Preconditions.checkNotNull(urlSetIdToContentUrlMap, "urlSetIdToContentUrlMap"));
        mUrlSetIdToFailoverInfoMap = ImmutableMap.copyOf(Preconditions.checkNotNull(urlSetIdToFailoverInfoMap, "urlSetIdToFailoverInfoMap"));
        // A missing origins property becomes an empty set, so the getter never returns null.
        mAllAvailableOrigins = allAvailableOrigins == null ? ImmutableSet.<String>of() : ImmutableSet.copyOf(allAvailableOrigins);
    }

    @JsonProperty("defaultUrlSetId")
    @Nonnull
    public String getDefaultUrlSetId() {
        return mDefaultUrlSetId;
    }

    @JsonProperty("urlSetIdToContentUrlMap")
    @Nonnull
    public Map<String, ContentUrl> getUrlSetIdToContentUrlMap() {
        return mUrlSetIdToContentUrlMap;
    }

    @JsonProperty("urlSetIdToFailoverInfoMap")
    @Nonnull
    public Map<String, Map<FailoverType, FailoverInfo>> getUrlSetIdToFailoverInfoMap() {
        return mUrlSetIdToFailoverInfoMap;
    }

    @JsonProperty("allAvailableOrigins")
    @Nonnull
    public Set<String> getAllAvailableOrigins() {
        return mAllAvailableOrigins;
    }

    /**
     * @return The content url of the default url set, or null if the response had none for it.
     */
    @JsonIgnore
    @Nullable
    public ContentUrl getDefaultContentUrl() {
        // Also null when the default id is absent from the map.
        return mUrlSetIdToContentUrlMap.get(mDefaultUrlSetId);
    }

    @Nullable
    public ContentUrl getContentUrlForUrlSetId(@Nullable final String urlSetId) {
        // A null id yields null, just as an unknown id does.
        return urlSetId == null ? null : mUrlSetIdToContentUrlMap.get(urlSetId);
    }

    /**
     * @return The content urls in the order seamless CDN failovers visit them: the default url set first, then each
     *         url set its seamless CDN (or, lacking one, DEFAULT) failover points to, each url set once.
     */
    @JsonIgnore
    @Nonnull
    public ImmutableList<ContentUrl> getOrderedContentUrlListForSeamlessFailovers() {
        final Set<String> visited = new LinkedHashSet<>();
        String urlSetId = mDefaultUrlSetId;
        // The walk stops at a null target, at a url set already visited, or at one with no content
        // url. Example: default A fails over seamlessly to B, B goes to C through DEFAULT, and C
        // goes back to A, which gives A, B, C.
        while (urlSetId != null && !visited.contains(urlSetId) && mUrlSetIdToContentUrlMap.containsKey(urlSetId)) {
            visited.add(urlSetId);
            final FailoverInfo next = getSeamlessFailover(urlSetId);
            // getSeamlessFailover returns null for a non-seamless mode, which ends the chain
            // there.
            urlSetId = next == null ? null : next.getUrlSetId();
        }
        final ImmutableList.Builder<ContentUrl> contentUrls = ImmutableList.builder();
        for (final String id : visited) {
            // Never null, because only ids found in the map were visited. If the default id itself
            // has no content url, the list is empty.
            contentUrls.add(mUrlSetIdToContentUrlMap.get(id));
        }
        return contentUrls.build();
    }

    /**
     * @return Every content url: those of {@link #getOrderedContentUrlListForSeamlessFailovers()} first, then the
     *         remaining url sets.
     */
    @JsonIgnore
    @Nonnull
    public ImmutableList<ContentUrl> getExhaustiveContentUrlList() {
        final Set<ContentUrl> contentUrls = new LinkedHashSet<>(getOrderedContentUrlListForSeamlessFailovers());
        // The LinkedHashSet keeps the seamless order first and drops repeats by ContentUrl
        // equality; the other urls follow in the map's insertion order.
        contentUrls.addAll(mUrlSetIdToContentUrlMap.values());
        return ImmutableList.copyOf(contentUrls);
    }

    /**
     * Finds where the given url set fails over to for the given type. A target whose origin is blocklisted is
     * skipped by following its own failover of the same type.
     *
     * @return The failover info, or null if the url set has none for the type or every target is blocklisted.
     */
    @Nullable
    public FailoverInfo getFailoverInfoForFailoverType(@Nonnull final String urlSetId, @Nonnull final FailoverType failoverType,
            @Nullable final List<String> blocklistedOrigins) {
        final Set<String> visited = new HashSet<>();
        String currentUrlSetId = urlSetId;
        // visited.add returns false for a repeated id, so a cycle of blocklisted targets ends with
        // null instead of looping.
        while (currentUrlSetId != null && visited.add(currentUrlSetId)) {
            final Map<FailoverType, FailoverInfo> failoverInfoMap = mUrlSetIdToFailoverInfoMap.get(currentUrlSetId);
            final FailoverInfo failoverInfo = failoverInfoMap == null ? null : failoverInfoMap.get(failoverType);
            // A url set with no info for this type ends the search with null, including partway
            // along a chain.
            if (failoverInfo == null) {
                return null;
            }
            final ContentUrl target = getContentUrlForUrlSetId(failoverInfo.getUrlSetId());
            // A target with no content url or no origin can't be matched against the blocklist, so
            // its info is returned as it is; with a null blocklist the first hop is always
            // returned.
            if (blocklistedOrigins == null || target == null || target.getOrigin() == null
                    || !blocklistedOrigins.contains(target.getOrigin())) {
                return failoverInfo;
            }
            // Example: A's CDN failover points to B, whose origin is blocklisted, and B's CDN
            // failover points to C, which is not. The method then returns B's info, which targets
            // C, rather than A's.
            currentUrlSetId = failoverInfo.getUrlSetId();
        }
        return null;
    }

    @Nullable
    private FailoverInfo getSeamlessFailover(@Nonnull final String urlSetId) {
        final Map<FailoverType, FailoverInfo> failoverInfoMap = mUrlSetIdToFailoverInfoMap.get(urlSetId);
        if (failoverInfoMap == null) {
            return null;
        }
        // CDN is preferred, and DEFAULT is consulted only when there is no CDN entry. So a
        // non-seamless CDN entry ends the chain even if DEFAULT is seamless.
        FailoverInfo failoverInfo = failoverInfoMap.get(FailoverType.CDN);
        if (failoverInfo == null) {
            failoverInfo = failoverInfoMap.get(FailoverType.DEFAULT);
        }
        return failoverInfo != null && failoverInfo.getFailoverMode() == FailoverMode.SEAMLESS ? failoverInfo : null;
    }

    @Override
    public String toString() {
        // Leaves out the origins set.
        return MoreObjects.toStringHelper(this)
                .add("defaultUrlSetId", mDefaultUrlSetId)
                .add("urlSetIdToContentUrlMap", mUrlSetIdToContentUrlMap)
                .add("urlSetIdToFailoverInfoMap", mUrlSetIdToFailoverInfoMap)
                .toString();
    }
}
