/*
 * Holds the two values a remove request needs for one downloaded title, the title id and the
 * owning application, and writes them as JSON. A Builder is filled field by field, and build()
 * hands it to the private constructor, which rejects a null in either field, so every instance has
 * both set. The nested Generator writes an object with the title id first and the owner
 * application second. equals and hashCode compare the same two fields.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Content data model downloaded on Device for REMOVE operation. Only 2 fields are required, i.e, title_id and owner application for remove operation
 */
public class OnDeviceDownloadToRemove {

    public final String titleId;

    public final OwnerApplicationType ownerApplication;

    /**
     * Throws NullPointerException with the field's name when the builder left titleId or
     * ownerApplication null. titleId is checked first, so when both are null the message names
     * titleId.
     */
    private OnDeviceDownloadToRemove(final Builder builder) {
        titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        ownerApplication = Preconditions.checkNotNull(builder.ownerApplication, "Unexpected null field: ownerApplication");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OnDeviceDownloadToRemove)) {
            return false;
        }
        final OnDeviceDownloadToRemove o = (OnDeviceDownloadToRemove) other;
        return Objects.equal(titleId, o.titleId) && Objects.equal(ownerApplication, o.ownerApplication);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titleId, ownerApplication);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("titleId", titleId)
            .add("ownerApplication", ownerApplication)
            .toString();
    }

    public static class Generator implements JacksonJsonGenerator<OnDeviceDownloadToRemove> {

        private static final String FIELD_NAME_TITLE_ID = "titleId";
        private static final String FIELD_NAME_OWNER_APPLICATION = "ownerApplication";

        private final EnumGenerator<OwnerApplicationType> mownerApplicationTypeGenerator = EnumGenerator.newGenerator(OwnerApplicationType.class);
        private final SimpleGenerators.StringGenerator mtitleIdentifierTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        @Override
        public void generate(final OnDeviceDownloadToRemove object, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(object, generator);
            generator.writeEndObject();
        }

        /**
         * Writes only the two key/value pairs, without braces, so a caller can place them inside
         * an object it opened itself; generate wraps them in one. For titleId "t1" the output
         * holds the key titleId with the string "t1", then the key ownerApplication with the enum
         * written by the EnumGenerator.
         */
        public void writeFields(final OnDeviceDownloadToRemove object, final JsonGenerator generator) throws IOException {
            generator.writeFieldName(FIELD_NAME_TITLE_ID);
            mtitleIdentifierTypeGenerator.generate(object.titleId, generator);
            generator.writeFieldName(FIELD_NAME_OWNER_APPLICATION);
            mownerApplicationTypeGenerator.generate(object.ownerApplication, generator);
        }
    }

    public static class Builder {
        public String titleId;
        public OwnerApplicationType ownerApplication;

        public OnDeviceDownloadToRemove build() {
            return new OnDeviceDownloadToRemove(this);
        }
    }
}
