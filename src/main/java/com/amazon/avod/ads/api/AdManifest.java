package com.amazon.avod.ads.api;

import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastDocument;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapAdSource;
import com.amazon.avod.ads.parser.vmap.VmapVastAdData;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The parent object of the {@link AdBreakInfo} in a {@link VmapDocument}. One AdManifest is used for each Vmap response.
 */
public class AdManifest {

    private final List<AdBreakInfo> mAdBreaks;

    /**
     * Keeps the given list itself. For an empty manifest it is Collections.emptyList(), which
     * rejects additions.
     */
    private AdManifest(@Nonnull final List<AdBreakInfo> breaks) {
        mAdBreaks = breaks;
    }

    /**
     * Used to create an AdManifest object.
     *
     * @param adBreaks a list of {@link VmapAdBreak} instances used to generate an AdManifest.
     * @param adHttpClient an http client that can be used to access http resources. {@code adHttpClient} field is not nullable.
     * @return a newly constructed AdManifest.
     */
    @Nonnull
    public static AdManifest createAdManifest(
            @Nonnull final List<VmapAdBreak> adBreaks,
            @Nonnull final AdHttpClient adHttpClient) {
        Preconditions.checkNotNull(adHttpClient);
        Preconditions.checkNotNull(adBreaks);

        // Sized for the case where every break passes the filter below.
        final List<AdBreakInfo> adBreakInfos = Lists.newArrayListWithCapacity(adBreaks.size());
        for (final VmapAdBreak adBreak : adBreaks) {
            // Skip invalid adbreaks.  To be valid, an adbreak must contain a vast document
            // and the document must contain at least one ad.
            final VmapAdSource adSource = adBreak.getAdSource();
            if (adSource == null) {
                continue;
            }
            final VmapVastAdData vastAdData = adSource.getVastData();
            if (vastAdData == null) {
                continue;
            }
            final VastDocument vastDoc = vastAdData.getVastDocument();
            // Breaks with only an ad tag URI are dropped here, even though
            // AdBreakInfo.retrieveAdInfo could fetch them. Documents with zero ads are dropped
            // too.
            if (vastDoc == null || vastDoc.getAds().isEmpty()) {
                continue;
            }
            // Keeps input order. Documents are not resolved here, so hasUnresolvedDocument stays
            // true until retrieveAdInfo runs.
            adBreakInfos.add(new AdBreakInfo(adBreak, adHttpClient));
        }

        // An empty or fully filtered input gives a manifest with no breaks, not an error.
        return new AdManifest(adBreakInfos);
    }

    /**
     * Creates an AdManifest without any ad breaks.
     */
    @Nonnull
    public static AdManifest createEmtpyAdManifest() {
        final List<AdBreakInfo> adBreaks = Collections.emptyList();
        return new AdManifest(adBreaks);
    }

    /**
     * @return a list of {@link AdBreakInfo} instances from the Vmap response.
     */
    @Nonnull
    public List<AdBreakInfo> getAdBreaks() {
        return mAdBreaks;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Ad Break Count", mAdBreaks.size())
                .toString();
    }
}
