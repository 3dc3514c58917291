/*
 * Holds a VAST wrapper ad: the ad system, the ad tag URI, and the error, impression, creative and
 * extension lists, exposed through the VastAdData getters. The ad system, tag URI and impressions
 * are required. Errors, creatives and extensions may be null.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastWrapper implements VastAdData {

    private final VastAdSystem mAdSystem;
    private final URI mVASTAdTagURI;
    private final List<URI> mErrors;
    private final List<URI> mImpressions;
    private final List<VastWrapperCreative> mCreatives;
    private final List<VastExtension> mExtensions;
    
    /**
     * The lists are stored by reference, not copied, so any later change the caller makes to them
     * shows through the getters. A null adSystem, VASTAdTagURI or impressions throws
     * NullPointerException.
     */
    public VastWrapper(final @Nonnull VastAdSystem adSystem, final @Nonnull URI VASTAdTagURI, final @Nullable List<URI> errors, final @Nonnull List<URI> impressions, final @Nullable List<VastWrapperCreative> creatives, final @Nullable List<VastExtension> extensions) {
        mAdSystem = Preconditions.checkNotNull(adSystem, "adSystem");
        mVASTAdTagURI = Preconditions.checkNotNull(VASTAdTagURI, "VASTAdTagURI");
        mErrors = errors;
        mImpressions = Preconditions.checkNotNull(impressions, "impressions");
        mCreatives = creatives;
        mExtensions = extensions;
    }
    
    public @Override @Nonnull VastAdSystem getAdSystem() {
        return mAdSystem;
    }
    
    public @Nonnull URI getVASTAdTagURI() {
        return mVASTAdTagURI;
    }
    
    public @Override @Nullable List<URI> getErrors() {
        return mErrors;
    }
    
    public @Override @Nonnull List<URI> getImpressions() {
        return mImpressions;
    }
    
    public @Nullable List<VastWrapperCreative> getCreatives() {
        return mCreatives;
    }

    @Override
    public List<VastExtension> getExtensions() {
        return mExtensions;
    }
}
