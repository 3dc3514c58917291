/*
 * Flattens the optional trickplay block of a PRS response into a multimap from resolution to URL.
 * transform walks every CDN set in order, parseCdnSet walks each set's URL infos, and parseUrlInfo
 * adds an entry only when both resolution and url are present. All three methods write into one
 * shared builder.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.TrickplayUrlInfo;
import com.amazon.atvplaybackresource.TrickplayUrls;
import com.amazon.atvplaybackresource.TrickplayUrlsCdnSet;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import javax.annotation.Nonnull;

/**
 * Transforms the wire object into Trickplay URLs.
 */
public class TrickplayUrlTransformer
{
    /** Packs working urls into a URL multimap organized by resolution. */
    public ImmutableMultimap<String, String> transform(final Optional<TrickplayUrls> trickplayUrls) {
        // An absent block and an absent set list both lead to the same empty result.
        final ImmutableList<TrickplayUrlsCdnSet> trickPlayUrlsCdn = trickplayUrls.isPresent()
            ? trickplayUrls.get().trickplayUrlsCdnSets.orNull()
            : null;
        if (trickPlayUrlsCdn == null) {
            return ImmutableMultimap.of();
        }
        // A single builder spans all sets, so a resolution served by several CDNs maps to several
        // URLs, kept in the order they were met.
        final ImmutableMultimap.Builder<String, String> builder = ImmutableMultimap.builder();
        for (final TrickplayUrlsCdnSet cdnSet : trickPlayUrlsCdn) {
            parseCdnSet(builder, cdnSet);
        }
        return builder.build();
    }

    /** Parses all of the trickplay URLs out of the cdn set. */
    private void parseCdnSet(@Nonnull final ImmutableMultimap.Builder<String, String> builder,
                             @Nonnull final TrickplayUrlsCdnSet cdnSet) {
        if (cdnSet.trickplayUrlInfoList.isPresent()) {
            for (final TrickplayUrlInfo info : cdnSet.trickplayUrlInfoList.get()) {
                parseUrlInfo(builder, info);
            }
        }
    }

    /** Parses the trickplay URL from this object. */
    private void parseUrlInfo(@Nonnull final ImmutableMultimap.Builder<String, String> builder,
                              @Nonnull final TrickplayUrlInfo info) {
        // An info lacking either field is dropped without logging, and an empty set list adds
        // nothing.
        if (info.resolution.isPresent() && info.url.isPresent()) {
            builder.put(info.resolution.get(), info.url.get());
        }
    }
}
