/*
 * Holds one non-linear ad entry of a wrapper: its size, optional expanded size, scaling flags,
 * minimum suggested duration, API framework, click-tracking URIs and tracking events. The fields
 * are protected and final, so subclasses can read them directly but nothing changes after
 * construction. Only width and height are checked, and every other value may be null.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastWrapperNonLinear {
    
    protected final String mId;
    
    /**
     * Width and height are boxed Integers but required, since the constructor rejects null for
     * both. The expanded sizes use null to mean not given.
     */
    protected final Integer mWidth;
    
    protected final Integer mHeight;
    
    protected final Integer mExpandedWidth;
    
    protected final Integer mExpandedHeight;
    
    /**
     * Boxed so that null can mean the flag was absent.
     */
    protected final Boolean mScalable;
    
    protected final Boolean mMaintainAspectRatio;
    
    /**
     * Null when no minimum duration was given. VastTimeSpan holds the value in milliseconds.
     */
    protected final VastTimeSpan mMinSuggestedDuration;
    
    protected final String mApiFramework;
    
    /**
     * May be null, and getNonLinearClickTracking returns it as stored.
     */
    protected final List<URI> mNonLinearClickTracking;
    
    protected final List<VastTracking> mTrackingEvents;
    
    public VastWrapperNonLinear(final @Nullable String id,
                         final @Nonnull Integer width,
                         final @Nonnull Integer height,
                         final @Nullable Integer expandedWidth,
                         final @Nullable Integer expandedHeight,
                         final @Nullable Boolean scalable,
                         final @Nullable Boolean maintainAspectRatio,
                         final @Nullable VastTimeSpan minSuggestedDuration,
                         final @Nullable String apiFramework,
                         final @Nullable List<URI> nonLinearClickTracking,
                         final @Nullable List<VastTracking> trackingEvents)
    {
        mId = id;
        // A null width or height throws NullPointerException naming the argument. No range check
        // is made, so zero or negative sizes pass.
        mWidth = Preconditions.checkNotNull(width, "width");
        mHeight = Preconditions.checkNotNull(height, "height");
        mExpandedWidth = expandedWidth;
        mExpandedHeight = expandedHeight;
        mScalable = scalable;
        mMaintainAspectRatio = maintainAspectRatio;
        mMinSuggestedDuration = minSuggestedDuration;
        mApiFramework = apiFramework;
        mNonLinearClickTracking = nonLinearClickTracking;
        mTrackingEvents = trackingEvents;
    }
    
    public @Nullable String getId() {
        return mId;
    }
    
    public @Nonnull Integer getWidth() {
        return mWidth;
    }
    
    public @Nonnull Integer getHeight() {
        return mHeight;
    }
    
    public @Nullable Integer getExpandedWidth() {
        return mExpandedWidth;
    }
    
    public @Nullable Integer getExpandedHeight() {
        return mExpandedHeight;
    }
    
    public @Nullable Boolean isScalable() {
        return mScalable;
    }
    
    public @Nullable Boolean isMaintainAspectRatio() {
        return mMaintainAspectRatio;
    }
    
    public @Nullable VastTimeSpan getMinSuggestedDuration() {
        return mMinSuggestedDuration;
    }
    
    public @Nullable String getApiFramework() {
        return mApiFramework;
    }

    public List<URI> getNonLinearClickTracking() {
        return mNonLinearClickTracking;
    }
}
