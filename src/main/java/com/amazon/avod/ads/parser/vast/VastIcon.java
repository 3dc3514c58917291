package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Icon data. Instances of this class are immutable.
 */
public class VastIcon {
    private final String mProgram;
    private final int mWidth;
    private final int mHeight;
    private final String mXPosition;
    private final String mYPosition;
    private final VastTimeSpan mOffset;
    private final VastTimeSpan mDuration;
    private final String mApiFramework;
    private final VastResource mResource;
    private final VastIconClicks mIconClicks;
    private final List<URI> mIconViewTracking;

    /**
     * Constructs a VastIcon.
     * 
     * @param program Should not be {@code null}
     * @param width Must be non-negative
     * @param height Must be non-negative
     * @param xPosition Should not be {@code null}
     * @param yPosition Should not be {@code null}
     * @param offset Can be {@code null}
     * @param duration Can be {@code null}
     * @param apiFramework Can be {@code null}
     * @param resource Should not be {@code null}
     * @param iconClicks Can be {@code null}
     * @param iconViewTrackingUris Can be {@code null}
     */
    public VastIcon(@Nonnull final String program, 
                    final int width, 
                    final int height, 
                    @Nonnull final String xPosition, 
                    @Nonnull final String yPosition, 
                    @Nullable final VastTimeSpan offset, 
                    @Nullable final VastTimeSpan duration, 
                    @Nullable final String apiFramework,
                    @Nonnull final VastResource resource,
                    @Nullable final VastIconClicks iconClicks,
                    @Nullable final List<URI> iconViewTrackingUris) {
        // The dimension checks run first, so a negative width or height fails before program or
        // resource are looked at. Zero is allowed.
        Preconditions.checkArgument(width >= 0, "width");
        Preconditions.checkArgument(height >= 0, "height");
        
        // program and resource are required and throw NullPointerException with their names as the
        // message. The other references are stored as passed.
        mProgram = Preconditions.checkNotNull(program, "program");
        mWidth = width;
        mHeight = height;
        // The position strings are stored without a null check.
        mXPosition = xPosition;
        mYPosition = yPosition;
        // A null offset or duration means the value was not given.
        mOffset = offset;
        mDuration = duration;
        mApiFramework = apiFramework;
        mResource = Preconditions.checkNotNull(resource, "resource");
        mIconClicks = iconClicks;
        mIconViewTracking = iconViewTrackingUris;
    }

    @Nonnull
    public String getProgram() {
        return mProgram;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Nonnull
    public String getXPosition() {
        return mXPosition;
    }

    @Nonnull
    public String getYPosition() {
        return mYPosition;
    }

    @Nullable
    public VastTimeSpan getOffset() {
        return mOffset;
    }

    @Nullable
    public VastTimeSpan getDuration() {
        return mDuration;
    }

    @Nullable
    public String getApiFramework() {
        return mApiFramework;
    }

    @Nonnull
    public VastResource getResource() {
        return mResource;
    }

    @Nullable
    public VastIconClicks getIconClicks() {
        return mIconClicks;
    }

    /**
     * May be null. A non-null list is returned as passed to the constructor.
     */
    @Nullable
    public List<URI> getIconViewTracking() {
        return mIconViewTracking;
    }

}
