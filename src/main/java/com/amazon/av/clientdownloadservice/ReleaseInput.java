/*
 * Holds a release request built on BaseInput and writes its own fields as JSON. A Builder collects
 * raw values, any of which may be null. The private constructor wraps each optional value in a
 * Guava Optional and requires titles to be non-null, so a built instance never holds a null field.
 * The nested Generator reads those Optionals to decide which fields to emit, and it always writes
 * titles. Equality and hashing combine the base class result with the four fields declared here.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

public class ReleaseInput extends BaseInput {

    public final Optional<String> overrideDeviceTypeId;
    public final Optional<String> overrideDeviceSerialNumber;
    public final ImmutableList<OnDeviceDownloadToRemove> titles;
    public final Optional<ImmutableList<ReleaseRequestConfiguration>> requestConfigs;

    private ReleaseInput(final Builder builder) {
        super(builder);
        overrideDeviceTypeId = Optional.fromNullable(builder.overrideDeviceTypeId);
        overrideDeviceSerialNumber = Optional.fromNullable(builder.overrideDeviceSerialNumber);
        // If titles was never set, build() throws NullPointerException with this message; an empty
        // list is accepted.
        titles = Preconditions.checkNotNull(builder.titles, "Unexpected null field: titles");
        requestConfigs = Optional.fromNullable(builder.requestConfigs);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReleaseInput)) {
            return false;
        }
        final ReleaseInput castOther = (ReleaseInput) other;
        // The instanceof check also accepts subclasses. The base comparison runs first, so a
        // mismatch there ends the check before the local fields are compared.
        return super.equals(other)
                && Objects.equal(overrideDeviceTypeId, castOther.overrideDeviceTypeId)
                && Objects.equal(overrideDeviceSerialNumber, castOther.overrideDeviceSerialNumber)
                && Objects.equal(titles, castOther.titles)
                && Objects.equal(requestConfigs, castOther.requestConfigs);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), overrideDeviceTypeId, overrideDeviceSerialNumber,
        titles, requestConfigs);
    }

    @Override
    public String toString() {
        // Only the fields declared in this class are listed; base class fields do not appear.
        return MoreObjects.toStringHelper(this)
                .add("overrideDeviceTypeId", overrideDeviceTypeId)
                .add("overrideDeviceSerialNumber", overrideDeviceSerialNumber)
                .add("titles", titles)
                .add("requestConfigs", requestConfigs)
                .toString();
    }

    /**
     * The fields are public and mutable and are read once in build(), so later changes to the
     * builder do not affect an instance already built.
     */
    public static class Builder extends BaseInput.Builder {
        public String overrideDeviceTypeId;
        public String overrideDeviceSerialNumber;
        public ImmutableList<OnDeviceDownloadToRemove> titles;
        public ImmutableList<ReleaseRequestConfiguration> requestConfigs;

        public ReleaseInput build() {
            return new ReleaseInput(this);
        }
    }

    public static class Generator extends BaseInput.Generator {

        private final ListGenerator<OnDeviceDownloadToRemove> mOnDeviceDownloadToRemoveListTypeGenerator =
                ListGenerator.newGenerator(new OnDeviceDownloadToRemove.Generator());
        private final ListGenerator<ReleaseRequestConfiguration> mReleaseRequestConfigurationsGenerator =
                ListGenerator.newGenerator(EnumGenerator.newGenerator(ReleaseRequestConfiguration.class));
        private final SimpleGenerators.StringGenerator mstringTypeGenerator =
                SimpleGenerators.StringGenerator.INSTANCE;

        /**
         * Emits field name/value pairs only, with no object start or end. An absent Optional is
         * left out entirely rather than written as null, so an input holding only titles produces
         * a single "titles" field with its array.
         */
        public void writeFields(final ReleaseInput data, final JsonGenerator gen) throws IOException {
            if (data.overrideDeviceTypeId.isPresent()) {
                gen.writeFieldName("overrideDeviceTypeId");
                mstringTypeGenerator.generate(data.overrideDeviceTypeId.get(), gen);
            }
            if (data.overrideDeviceSerialNumber.isPresent()) {
                gen.writeFieldName("overrideDeviceSerialNumber");
                mstringTypeGenerator.generate(data.overrideDeviceSerialNumber.get(), gen);
            }
            // Construction guarantees titles is present, so it is written without a presence
            // check.
            gen.writeFieldName("titles");
            mOnDeviceDownloadToRemoveListTypeGenerator.generate(data.titles,gen);
            if (data.requestConfigs.isPresent()) {
                gen.writeFieldName("requestConfigs");
                mReleaseRequestConfigurationsGenerator.generate(data.requestConfigs.get(),gen);
            }
        }

    }

}
