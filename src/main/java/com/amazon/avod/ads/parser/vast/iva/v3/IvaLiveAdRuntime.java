/*
 * Immutable set of IVA v3 runtime values: required bid, ad and creative ids, plus an optional
 * device name, app name, impression id and language preference. Instances come only from Builder.
 * Jackson also uses Builder to read JSON, matching each property name to the builder method of the
 * same name and calling build() last. Output goes through the custom Serializer, which leaves out
 * absent optionals and writes the ad and creative ids as JSON numbers. The builder can be seeded
 * from IvaVastIdentifiers or from an existing runtime before single fields are overridden.
 */
package com.amazon.avod.ads.parser.vast.iva.v3;

import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Class that represents a runtime specified in the IVA protocol v3.
 */
@JsonDeserialize(builder = IvaLiveAdRuntime.Builder.class)
@JsonSerialize(using = IvaLiveAdRuntime.Serializer.class)
public class IvaLiveAdRuntime {

    private Optional<String> mDeviceName;
    private Optional<String> mAppName;
    private Optional<String> mImpressionId;
    /**
     * Set only by Builder.build(), which ensures this id and the next two are non-empty. The next
     * two must also parse as a long for Serializer to write them.
     */
    private String mBidId;
    private String mAdCfId;
    private String mCreativeCfId;
    private Optional<String> mLanguagePreference;

    /**
     * Private, so every instance has passed the checks in Builder.build().
     */
    private IvaLiveAdRuntime() {
        // use builder
    }

    public Optional<String> getDeviceName() {
        return mDeviceName;
    }

    public Optional<String> getAppName() {
        return mAppName;
    }

    public Optional<String> getImpressionId() {
        return mImpressionId;
    }

    public String getBidId() {
        return mBidId;
    }

    public String getAdCfId() {
        return mAdCfId;
    }

    public String getCreativeCfId() {
        return mCreativeCfId;
    }

    public Optional<String> getLanguagePreference() {
        return mLanguagePreference;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mDeviceName", mDeviceName)
                .add("mAppName", mAppName)
                .add("mImpressionId", mImpressionId)
                .add("mBidId", mBidId)
                .add("mAdCfId", mAdCfId)
                .add("mCreativeCfId", mCreativeCfId)
                .add("languagePreference", mLanguagePreference)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IvaLiveAdRuntime that = (IvaLiveAdRuntime) o;
        return Objects.equal(getDeviceName(), that.getDeviceName()) &&
                Objects.equal(getAppName(), that.getAppName()) &&
                Objects.equal(getImpressionId(), that.getImpressionId()) &&
                Objects.equal(getBidId(), that.getBidId()) &&
                Objects.equal(getAdCfId(), that.getAdCfId()) &&
                Objects.equal(getCreativeCfId(), that.getCreativeCfId()) &&
                Objects.equal(getLanguagePreference(), that.getLanguagePreference());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getDeviceName(), getAppName(), getImpressionId(), getBidId(),
                getAdCfId(), getCreativeCfId(), getLanguagePreference());
    }

    /**
     * Mutable staging area for a runtime. The optionals start absent, so a runtime built without
     * them serializes without those fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private Optional<String> mDeviceName = Optional.absent();
        private Optional<String> mAppName = Optional.absent();
        private Optional<String> mImpressionId = Optional.absent();
        private String mBidId;
        private String mAdCfId;
        private String mCreativeCfId;
        private Optional<String> mLanguagePreference = Optional.absent();

        /**
         * Seeds the builder from VAST identifiers: device and app name are reset to absent, the ad
         * and creative ids come from getAdId and getCreativeId, and the language preference keeps
         * whatever it had. Optional.of throws a NullPointerException if the impression id is null.
         * The ids are not checked here; build() rejects empty ones.
         */
        public Builder identifiers(@Nonnull final IvaVastIdentifiers ivaIdentifiers) {
            Preconditions.checkNotNull(ivaIdentifiers, "identifiers can't be null");

            mDeviceName = Optional.absent();
            mAppName = Optional.absent();
            mImpressionId = Optional.of(ivaIdentifiers.getImpressionId());
            mBidId = ivaIdentifiers.getBidId();
            mAdCfId = ivaIdentifiers.getAdId();
            mCreativeCfId = ivaIdentifiers.getCreativeId();

            return this;
        }

        /**
         * Copies every field from an existing runtime except the language preference, which stays
         * as currently set on this builder. Call languagePreference afterwards to carry that value
         * over as well.
         */
        public Builder runtime(@Nonnull final IvaLiveAdRuntime ivaLiveAdRuntime) {
            Preconditions.checkNotNull(ivaLiveAdRuntime, "runtime can't be null");

            mDeviceName = ivaLiveAdRuntime.getDeviceName();
            mAppName = ivaLiveAdRuntime.getAppName();
            mImpressionId = ivaLiveAdRuntime.getImpressionId();
            mBidId = ivaLiveAdRuntime.getBidId();
            mAdCfId = ivaLiveAdRuntime.getAdCfId();
            mCreativeCfId = ivaLiveAdRuntime.getCreativeCfId();

            return this;
        }

        /**
         * Optional.fromNullable turns a null argument into absent, so passing null clears a value
         * set earlier; the same holds for the other optional setters.
         */
        public Builder deviceName(final String deviceName) {
            mDeviceName = Optional.fromNullable(deviceName);
            return this;
        }

        public Builder appName(final String appName) {
            mAppName = Optional.fromNullable(appName);
            return this;
        }

        public Builder impressionId(final String impressionId) {
            mImpressionId = Optional.fromNullable(impressionId);
            return this;
        }

        /**
         * The required-id setters reject null or empty input at once with
         * IllegalArgumentException, in addition to the check in build().
         */
        public Builder bidId(@Nonnull final String bidId) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(bidId), "bidId can't be empty");
            mBidId = bidId;
            return this;
        }

        public Builder adCfId(@Nonnull final String adCfId) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(adCfId), "adCfId can't be empty");

            mAdCfId = adCfId;
            return this;
        }

        public Builder creativeCfId(@Nonnull final String creativeCfId) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(creativeCfId), "creativeCfId can't be empty");

            mCreativeCfId = creativeCfId;
            return this;
        }

        public Builder languagePreference(final String languagePreference) {
            mLanguagePreference = Optional.fromNullable(languagePreference);
            return this;
        }

        /**
         * Fails if any required id was never set, since those fields start as null. For example, a
         * builder given only bidId("7") throws here on mAdCfId.
         */
        public IvaLiveAdRuntime build() {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mBidId), "mBidId can't be empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mAdCfId), "mAdCfId can't be empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mCreativeCfId), "mCreativeCfId can't be empty");

            final IvaLiveAdRuntime runtime = new IvaLiveAdRuntime();
            runtime.mDeviceName = mDeviceName;
            runtime.mAppName = mAppName;
            runtime.mBidId = mBidId;
            runtime.mImpressionId = mImpressionId;
            runtime.mAdCfId = mAdCfId;
            runtime.mCreativeCfId = mCreativeCfId;
            runtime.mLanguagePreference = mLanguagePreference;

            return runtime;
        }
    }

    public static class Serializer extends StdSerializer<IvaLiveAdRuntime> {

        public Serializer() {
            // Jackson creates the serializer named in @JsonSerialize through this no-arg
            // constructor.
            this(null);
        }

        public Serializer(Class<IvaLiveAdRuntime> t) {
            super(t);
        }

        @Override
        public void serialize(@Nonnull final IvaLiveAdRuntime value, @Nonnull final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
            Preconditions.checkNotNull(value, "runtime can't be null");
            Preconditions.checkNotNull(jgen, "jgen can't be null");

            // Fields are written in a fixed order: deviceName, appName, bidId, impressionId,
            // adCfId, creativeCfId, languagePreference. Absent optionals are skipped entirely
            // rather than written as null.
            jgen.writeStartObject();
            if (value.getDeviceName().isPresent()) {
                jgen.writeStringField("deviceName", value.getDeviceName().get());
            }
            if (value.getAppName().isPresent()) {
                jgen.writeStringField("appName", value.getAppName().get());
            }
            // bidId is always written, since build() guarantees that it is non-empty.
            jgen.writeStringField("bidId", value.getBidId());

            if (value.getImpressionId().isPresent()) {
                jgen.writeStringField("impressionId", value.getImpressionId().get());
            }
            // Ids held as strings become JSON numbers, so an adCfId of "123456" is written as
            // 123456. A non-numeric id throws NumberFormatException partway through the object,
            // after the earlier fields have already been written.
            jgen.writeNumberField("adCfId", Long.parseLong(value.getAdCfId()));
            jgen.writeNumberField("creativeCfId", Long.parseLong(value.getCreativeCfId()));

            if(value.getLanguagePreference().isPresent() && value.getLanguagePreference() != null) {
                jgen.writeStringField("languagePreference", value.getLanguagePreference().get());
            }
            jgen.writeEndObject();
        }
    }

}
