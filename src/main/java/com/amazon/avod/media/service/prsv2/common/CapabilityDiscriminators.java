/*
 * Holds an immutable tree of device capability facts that Jackson turns into JSON, using the key
 * names on the getters. Discriminators splits into Hardware and Software, and Software splits
 * further into application, operating system, firmware, player, renderer and client parts. Callers
 * fill in a Discriminators.Builder one part at a time and call build(), then wrap the result with
 * a version number. Every constructor except Client's rejects nulls through Preconditions. A
 * missing part therefore fails with a NullPointerException when the tree is put together, not
 * later when it is serialized.
 */
package com.amazon.avod.media.service.prsv2.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Top-level wrapper that pairs a schema version with the discriminator tree; version is not
 * checked, so 0 or a negative value is stored as given.
 */
public class CapabilityDiscriminators {

    private final int mVersion;
    private final Discriminators mDiscriminators;

    public CapabilityDiscriminators(final int version, @Nonnull final Discriminators discriminators) {
        mVersion = version;
        // checkNotNull throws a NullPointerException with the message "discriminators" when the
        // argument is null, and otherwise returns it unchanged for assignment.
        mDiscriminators = Preconditions.checkNotNull(discriminators, "discriminators");
    }

    @JsonProperty("version")
    public int getVersion() {
        return mVersion;
    }

    @JsonProperty("discriminators")
    @Nonnull
    public Discriminators getDiscriminators() {
        return mDiscriminators;
    }

    /**
     * Both branches are required, so a Discriminators always serializes with a "hardware" object
     * and a "software" object.
     */
    public static class Discriminators {

        private final Hardware mHardware;
        private final Software mSoftware;

        public Discriminators(@Nonnull final Hardware hardware, @Nonnull final Software software) {
            mHardware = Preconditions.checkNotNull(hardware, "hardware");
            mSoftware = Preconditions.checkNotNull(software, "software");
        }

        @JsonProperty("hardware")
        @Nonnull
        public Hardware getHardware() {
            return mHardware;
        }

        @JsonProperty("software")
        @Nonnull
        public Software getSoftware() {
            return mSoftware;
        }

        /**
         * All three strings are required, but only null is rejected; an empty string passes the
         * check and is written out as it is.
         */
        static class Hardware {

            private final String mManufacturer;
            private final String mModelName;
            private final String mChipset;

            public Hardware(@Nonnull final String manufacturer,
                            @Nonnull final String modelName,
                            @Nonnull final String chipset) {
                mManufacturer = Preconditions.checkNotNull(manufacturer, "manufacturer");
                mModelName = Preconditions.checkNotNull(modelName, "modelName");
                mChipset = Preconditions.checkNotNull(chipset, "chipset");
            }

            @JsonProperty("manufacturer")
            @Nonnull
            public String getManufacturer() {
                return mManufacturer;
            }

            @JsonProperty("modelName")
            @Nonnull
            public String getModelName() {
                return mModelName;
            }

            @JsonProperty("chipset")
            @Nonnull
            public String getChipset() {
                return mChipset;
            }
        }

        /**
         * Each of the six parts must be a non-null object, even the client part whose only value
         * may be null.
         */
        static class Software {

            /**
             * Application, operating system and player share SoftwareInfo, so each one serializes
             * as the same name/version pair.
             */
            private final SoftwareInfo mApplication;
            private final SoftwareInfo mOperatingSystem;
            private final Firmware mFirmware;
            private final SoftwareInfo mPlayer;
            private final Renderer mRenderer;
            private final Client mClient;

            public Software(@Nonnull final SoftwareInfo application,
                            @Nonnull final SoftwareInfo operatingSystem,
                            @Nonnull final Firmware firmware,
                            @Nonnull final SoftwareInfo player,
                            @Nonnull final Renderer renderer,
                            @Nonnull final Client client) {

                mApplication = Preconditions.checkNotNull(application, "application");
                mOperatingSystem = Preconditions.checkNotNull(operatingSystem, "operatingSystem");
                mFirmware = Preconditions.checkNotNull(firmware, "firmware");
                mPlayer = Preconditions.checkNotNull(player, "player");
                mRenderer = Preconditions.checkNotNull(renderer, "renderer");
                mClient = Preconditions.checkNotNull(client, "client");
            }

            @JsonProperty("application")
            @Nonnull
            public SoftwareInfo getApplication() {
                return mApplication;
            }

            @JsonProperty("operatingSystem")
            @Nonnull
            public SoftwareInfo getOperatingSystem() {
                return mOperatingSystem;
            }

            @JsonProperty("firmware")
            @Nonnull
            public Firmware getFirmware() {
                return mFirmware;
            }

            @JsonProperty("player")
            @Nonnull
            public SoftwareInfo getPlayer() {
                return mPlayer;
            }

            @JsonProperty("renderer")
            @Nonnull
            public Renderer getRenderer() {
                return mRenderer;
            }

            @JsonProperty("client")
            @Nonnull
            public Client getClient() {
                return mClient;
            }

            /**
             * Generic name/version pair; both values are required.
             */
            static class SoftwareInfo {

                private final String mName;
                private final String mVersion;

                public SoftwareInfo(@Nonnull final String name, @Nonnull final String version) {
                    mName = Preconditions.checkNotNull(name, "name");
                    mVersion = Preconditions.checkNotNull(version, "version");
                }

                @JsonProperty("name")
                @Nonnull
                public String getName() {
                    return mName;
                }

                @JsonProperty("version")
                @Nonnull
                public String getVersion() {
                    return mVersion;
                }
            }

            static class Firmware {

                private final String mVersion;

                public Firmware(@Nonnull final String version) {
                    mVersion = Preconditions.checkNotNull(version, "version");
                }

                @JsonProperty("version")
                @Nonnull
                public String getVersion() {
                    return mVersion;
                }
            }

            /**
             * Pairs a renderer name with its DRM scheme; both are required.
             */
            static class Renderer {

                private final String mName;
                private final String mDrmScheme;

                public Renderer(@Nonnull final String name, @Nonnull final String drmScheme) {
                    mName = Preconditions.checkNotNull(name, "name");
                    mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
                }

                @JsonProperty("name")
                @Nonnull
                public String getName() {
                    return mName;
                }

                @JsonProperty("drmScheme")
                @Nonnull
                public String getDrmScheme() {
                    return mDrmScheme;
                }
            }

            /**
             * The only part that accepts null; unlike heuristicProfile in PlaybackSettings, no
             * NON_NULL inclusion is set on its getter.
             */
            static class Client {

                private final String mId;

                public Client(@Nullable final String id) {
                    mId = id;
                }

                @JsonProperty("id")
                @Nullable
                public String getId() {
                    return mId;
                }
            }
        }

        /**
         * Every field starts as null. Each setter builds its part object at once, so a null
         * required string throws on that setter call rather than at build(). Calling a setter
         * twice replaces the earlier part.
         */
        public static class Builder {

            private Hardware mHardware;
            private Software.SoftwareInfo mApplication;
            private Software.SoftwareInfo mOperatingSystem;
            private Software.Firmware mFirmware;
            private Software.SoftwareInfo mPlayer;
            private Software.Renderer mRenderer;
            private Software.Client mClient;

            public Builder hardware(@Nonnull final String manufacturer, @Nonnull final String modelName, @Nonnull final String chipset) {
                mHardware = new Hardware(manufacturer, modelName, chipset);
                return this;
            }

            public Builder application(@Nonnull final String name, @Nonnull final String version) {
                mApplication = new Software.SoftwareInfo(name, version);
                return this;
            }

            public Builder operatingSystem(@Nonnull final String name, @Nonnull final String version) {
                mOperatingSystem = new Software.SoftwareInfo(name, version);
                return this;
            }

            public Builder firmware(@Nonnull final String version) {
                mFirmware = new Software.Firmware(version);
                return this;
            }

            public Builder player(@Nonnull final String name, @Nonnull final String version) {
                mPlayer = new Software.SoftwareInfo(name, version);
                return this;
            }

            public Builder renderer(@Nonnull final String name, @Nonnull final String drmScheme) {
                mRenderer = new Software.Renderer(name, drmScheme);
                return this;
            }

            /**
             * client(null) is valid and still has to be called; if it is skipped, mClient stays
             * null and build() throws on "client".
             */
            public Builder client(@Nullable final String id) {
                mClient = new Software.Client(id);
                return this;
            }

            /**
             * Java evaluates the arguments from left to right, so the Software constructor runs
             * its checks before Discriminators checks hardware. For example, if both hardware()
             * and application() are skipped, the exception names "application". If only firmware()
             * is skipped, the checks pass application and operatingSystem and then fail on
             * "firmware". Each call makes a new Discriminators and Software but reuses the part
             * objects the setters already built.
             */
            public Discriminators build() {
                return new Discriminators(mHardware, new Software(mApplication, mOperatingSystem, mFirmware, mPlayer, mRenderer, mClient));
            }
        }
    }
}
