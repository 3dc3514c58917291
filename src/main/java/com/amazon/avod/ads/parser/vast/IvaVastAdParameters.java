/*
 * Wraps the raw AdParameters text of an interactive creative with its optional parsed parts:
 * display metadata, action list, templatized tracker, trackers and version. Only the raw text is
 * required and checked for null. The short constructor fills every other part with null, and the
 * getters return the stored references as given.
 */
package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastAction;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastAdDisplayMetadata;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTemplatizedTracker;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTrackers;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The raw ad parameters content of an interactive creative, together with its display metadata,
 * actions, trackers and version.
 */

public class IvaVastAdParameters {

    private final String mAdParameters;
    private final IvaVastAdDisplayMetadata mIvaVastAdDisplayMetadata;
    private final List<IvaVastAction> mActions;
    private final IvaVastTemplatizedTracker mTemplatizedTracker;
    private final IvaVastTrackers mTrackers;
    private final String mVersion;

    /**
     * For callers that have only the raw text; it delegates to the full constructor with all five
     * optional parts set to null.
     */
    public IvaVastAdParameters(@Nonnull final String adParameters) {
        this(adParameters, null, null, null, null, null);
    }

    public IvaVastAdParameters(@Nonnull final String adParameters,
                               @Nullable final IvaVastAdDisplayMetadata adDisplayMetadata,
                               @Nullable final List<IvaVastAction> actions,
                               @Nullable final IvaVastTemplatizedTracker templatizedTracker,
                               @Nullable final IvaVastTrackers trackers,
                               @Nullable final String version) {
        mAdParameters = Preconditions.checkNotNull(adParameters, "adParameters");
        mIvaVastAdDisplayMetadata = adDisplayMetadata;
        // Stores the given list reference without copying it, so changes the caller later makes to
        // that list show through getActions.
        mActions = actions;
        mTemplatizedTracker = templatizedTracker;
        mTrackers = trackers;
        mVersion = version;
    }

    @Nonnull
    public String getAdParameterContent() {
        return mAdParameters;
    }

    /**
     * Returns null when the short constructor was used or null was passed for actions.
     */
    public List<IvaVastAction> getActions() {
        return mActions;
    }

    public IvaVastAdDisplayMetadata getAdDisplayMetadata() {
        return mIvaVastAdDisplayMetadata;
    }


    public IvaVastTemplatizedTracker getTemplatizedTracker() {
        return mTemplatizedTracker;
    }

    public IvaVastTrackers getTrackers() {
        return mTrackers;
    }

    /**
     * Null unless a version was passed to the full constructor.
     */
    public String getVersion() {
        return mVersion;
    }

    @Nonnull
    @Override
    public String toString() {
        // Lists every field except the raw ad parameters string, which is left out of the output.
        return MoreObjects.toStringHelper(this)
                .add("mActions", mActions)
                .add("mIvaVastAdDisplayMetadata", mIvaVastAdDisplayMetadata)
                .add("mTemplatizedTracker", mTemplatizedTracker)
                .add("mTrackers", mTrackers)
                .add("mVersion", mVersion)
                .toString();
    }
}
