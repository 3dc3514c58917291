package com.amazon.avod.clickstream.ui;

import android.view.View;

import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefData;
import com.amazon.avod.clickstream.api.ClickstreamDataBuilder;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.page.PageInfo;
import com.amazon.avod.clickstream.page.PageInfoSource;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.experiments.MobileWeblab;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * User-facing Clickstream reporting API. This builder allows UI components to conveniently collect
 * their data points in one fluent batch and report them to a {@link ClickstreamLogger}.
 */
public class ClickstreamDataUIBuilder {
    private final ClickstreamLogger mLogger;
    /**
     * Every call on this class is forwarded to this one builder. Later calls on the same field
     * override earlier ones.
     */
    private final ClickstreamDataBuilder mBuilder;

    public ClickstreamDataUIBuilder(@Nonnull final ClickstreamLogger clickstreamLogger) {
        this(clickstreamLogger, ClickstreamDataBuilder.newBuilder());
    }
    
    /**
     * This package-private constructor lets a prepared builder be injected.
     */
    ClickstreamDataUIBuilder(@Nonnull final ClickstreamLogger clickstreamLogger, 
                             @Nonnull final ClickstreamDataBuilder builder) {
        // A null argument fails here with NullPointerException rather than later at report time.
        mLogger = Preconditions.checkNotNull(clickstreamLogger, "clickstreamLogger");
        mBuilder = Preconditions.checkNotNull(builder, "builder");
    }
    
    /**
     * [Optional] 
     * Adds an additional data point to report.
     *
     * @param key
     *            The key
     * @param value
     *            The value
     */
    public ClickstreamDataUIBuilder withAdditionalData(@Nonnull final String key,
                                                     @Nonnull final String value) {
        mBuilder.withAdditionalData(key, value);
        return this;
    }
    
    /**
     * Retrieves {@link PageInfo} from source.
     */
    public ClickstreamDataUIBuilder getPageInfoFromSource(@Nonnull final PageInfoSource infoSource) {
        return withPageInfo(infoSource.getPageInfo());
    }
    
    /**
     * Associates the ref marker obtained from the given view with this builder.
     */
    public ClickstreamDataUIBuilder getRefMarkerFromView(@Nonnull final View view) {
        // If the view gives a null marker, any earlier ref data is kept.
        return withRefMarker(RefMarkerUtils.getRefMarker(Preconditions.checkNotNull(view, "view")));
    }

    /**
     * Associate a {@link PageInfo} with this builder.
     */
    public ClickstreamDataUIBuilder withPageInfo(final PageInfo pageInfo) {
        mBuilder.withPageInfo(pageInfo);
        return this;
    }

    /**
     * Associate a ref marker with this builder.
     */
    public ClickstreamDataUIBuilder withRefMarker(final String refMarker) {
        mBuilder.withRefMarker(refMarker);
        return this;
    }

    /**
     * Associate a {@link RefData} with this builder.
     */
    public ClickstreamDataUIBuilder withRefData(final RefData refData) {
        mBuilder.withRefData(refData);
        return this;
    }

    /**
     * Associate a {@link HitType} with this builder.
     */
    public ClickstreamDataUIBuilder withHitType(final HitType hitType) {
        mBuilder.withHitType(hitType);
        return this;
    }

    /**
     * Associate an Associate Tag with this builder.
     */    
    public ClickstreamDataUIBuilder withAssociateTag(final String associateTag) {
        mBuilder.withAssociateTag(associateTag);
        return this;
    }

    /**
     * Associate a {@link PageAction} with this builder.
     */
    public ClickstreamDataUIBuilder withPageAction(final PageAction pageAction) {
        mBuilder.withPageAction(pageAction);
        return this;
    }

    /**
     * Associate a {@link DeviceOrientation} with this builder. For convenience, ClickstreamUILogger can
     * automatically populate the device orientation.
     */
    public ClickstreamDataUIBuilder withDeviceOrientation(final DeviceOrientation deviceOrientation) {
        mBuilder.withDeviceOrientation(deviceOrientation);
        return this;
    }

    /**
     * Associate a session id with this builder. For convenience, ClickstreamUILogger can automatically populate
     * this information.
     */
    public ClickstreamDataUIBuilder withSessionId(final String sessionId) {
        mBuilder.withSessionId(sessionId);
        return this;
    }

    /**
     * Associate an order id with this builder.
     */
    public ClickstreamDataUIBuilder withOrderId(final String orderId) {
        mBuilder.withOrderId(orderId);
        return this;
    }

    /**
     * Associates an active Weblab to this builder.
     */
    public ClickstreamDataUIBuilder withWeblab(@Nullable final MobileWeblab weblab) {
        mBuilder.withWeblab(weblab);
        return this;
    }

    /**
     * Build this data point and report it to the given {@link ClickstreamLogger}.
     */
    public void report() {
        // The data is rebuilt from the current state on each call. Calling report twice sends two
        // events with fresh start times. If build throws, the logger is not called.
        mLogger.report(mBuilder.build());
    }
}
