/*
 * Carries an owner application enum and a title id, and serializes them as a JSON object. The
 * Builder's fields become Optionals at build time, with null turning into absent, and the nested
 * Generator emits only the fields that are present.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Represents the OnDeviceDownloadToRefresh data structure.
 */
public class OnDeviceDownloadToRefresh {
    public final Optional<com.amazon.av.clientdownloadservice.OwnerApplicationType> ownerApplication;
    public final Optional<String> titleId;

    /**
     * Wrapping with Optional.fromNullable means that any builder field left null becomes absent in
     * the built instance.
     */
    private OnDeviceDownloadToRefresh(@Nonnull Builder builder) {
        this.ownerApplication = Optional.fromNullable(builder.ownerApplication);
        this.titleId = Optional.fromNullable(builder.titleId);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OnDeviceDownloadToRefresh)) {
            return false;
        }

        final OnDeviceDownloadToRefresh otherObject = (OnDeviceDownloadToRefresh) other;
        // Equality compares ownerApplication and titleId, with absent matching absent, and
        // hashCode uses the same pair.
        return Objects.equal(this.ownerApplication, otherObject.ownerApplication)
        && Objects.equal(this.titleId, otherObject.titleId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ownerApplication, titleId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("ownerApplication", ownerApplication)
            .add("titleId", titleId)
            .toString();
    }

    /**
     * Specifies how we should generate the JSON object.
     */
    public static class Generator implements JacksonJsonGenerator<OnDeviceDownloadToRefresh> {
        /**
         * OwnerApplicationType values are written through an EnumGenerator, and titleId through
         * StringGenerator.INSTANCE.
         */
        private final EnumGenerator<com.amazon.av.clientdownloadservice.OwnerApplicationType> mownerApplicationTypeGenerator = EnumGenerator.newGenerator(com.amazon.av.clientdownloadservice.OwnerApplicationType.class);
        private final SimpleGenerators.StringGenerator mtitleIdentifierTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        @Override
        public void generate(
                @Nonnull final OnDeviceDownloadToRefresh object,
                @Nonnull final JsonGenerator jsonGenerator) throws 
                IOException {
            // Wraps writeFields in the object's start and end tokens.
            jsonGenerator.writeStartObject();

            writeFields(object, jsonGenerator);

            jsonGenerator.writeEndObject();
        }

        /**
         * Emits ownerApplication first and titleId second, omitting absent ones, so an instance
         * with both absent is written as {}. No braces are written here, which lets callers add
         * the fields to an object they have already started.
         */
        public void writeFields (
                final OnDeviceDownloadToRefresh object,
                final JsonGenerator jsonGenerator) throws 
                IOException {
            if (object.ownerApplication.isPresent()) {
                jsonGenerator.writeFieldName("ownerApplication");
                mownerApplicationTypeGenerator.generate(object.ownerApplication.get(), jsonGenerator);
            }

            if (object.titleId.isPresent()) {
                jsonGenerator.writeFieldName("titleId");
                mtitleIdentifierTypeGenerator.generate(object.titleId.get(), jsonGenerator);
            }
        }
    }

    /**
     * These public fields are assigned by callers, and each build call returns a new instance
     * built from their current values.
     */
    public static class Builder {
        public com.amazon.av.clientdownloadservice.OwnerApplicationType ownerApplication;
        public String titleId;

        public OnDeviceDownloadToRefresh build() {
            return new OnDeviceDownloadToRefresh(this);
        }
    }
}
