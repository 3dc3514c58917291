/*
 * Builds the request body for the PRS 2.0 audit-ping call, which holds only a device object with
 * the device category from ParamsCreatorUtils and a fixed platform of Android. The creator fills a
 * builder, the builder constructs the immutable params, and Jackson reads the annotated getters to
 * write category and platform under a device key.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The {@link ResourceParamsCreator} used for creating the parameters required for the Audit Pings
 * endpoint in PRS 2.0
 */
public class AuditPingsParamsCreator implements ResourceParamsCreator {

    @Override
    @Nonnull
    public AuditPingParams create() throws ContentException {
        final AuditPingParams.Builder builder = new AuditPingParams.Builder();

        // The platform string is fixed here, so only the category changes with the device the app
        // runs on.
        builder.device(ParamsCreatorUtils.getDeviceCategory(), "Android");

        return builder.build();
    }

    /**
     * A class to represent all the parameters required for the Audit Pings endpoint on PRS 2.0.
     */
    public static class AuditPingParams implements ResourceParams {
        @Nonnull
        private final Device mDevice;

        private AuditPingParams(@Nonnull final Device device) {
            mDevice = Preconditions.checkNotNull(device, "device");
        }

        @Nonnull
        @JsonProperty("device")
        public Device getDevice() {
            return mDevice;
        }

        /** JSON object for "device" */
        static class Device {
            @Nonnull
            private final String mCategory;
            @Nonnull
            private final String mPlatform;

            Device(@Nonnull final String category, @Nonnull final String platform) {
                mCategory = Preconditions.checkNotNull(category, "category");
                mPlatform = Preconditions.checkNotNull( platform, "platform");
            }

            @Nonnull
            @JsonProperty("category")
            public String getCategory() {
                return mCategory;
            }

            @Nonnull
            @JsonProperty("platform")
            public String getPlatform() {
                return mPlatform;
            }
        }

        static class Builder {
            /**
             * Stays null until device() is called; calling build() before that fails with a
             * NullPointerException from the AuditPingParams constructor.
             */
            private Device mDevice;

            @Nonnull
            Builder device(@Nonnull final String category, @Nonnull final String platform) {
                // Each call replaces the previous device, so the last category and platform given
                // are the ones built.
                mDevice = new Device(category, platform);
                return this;
            }

            @Nonnull
            AuditPingParams build() {
                return new AuditPingParams(mDevice);
            }
        }

    }

}
