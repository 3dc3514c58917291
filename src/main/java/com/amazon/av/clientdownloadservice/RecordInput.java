/*
 * Request body for recording downloads: the base request fields plus a non-null list of titles,
 * each an OnDeviceDownloadToRecord. The Builder extends the base builder, so base fields and
 * titles are set on one object before build() passes it to the constructor. The constructor runs
 * the base checks first and then rejects a null titles list. The Generator writes the titles key
 * with each element serialized by OnDeviceDownloadToRecord.Generator.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.ListGenerator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

public class RecordInput extends BaseInput  {

    public final ImmutableList<OnDeviceDownloadToRecord> titles;

    private RecordInput(final Builder builder) {
        super(builder);
        titles = Preconditions.checkNotNull(builder.titles, "Unexpected null field: titles");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RecordInput)) {
            return false;
        }
        final RecordInput o = (RecordInput) other;
        // Equality requires both the base fields, checked by super.equals, and the titles list to
        // match; an empty list equals only another empty list.
        return super.equals(other) && Objects.equal(titles, o.titles);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), titles);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("titles", titles)
            .toString();
    }

    public static class Generator extends BaseInput.Generator {
        private static final String FIELD_NAME_TITLES = "titles";

        private final ListGenerator<OnDeviceDownloadToRecord> mOnDeviceDownloadToRecordListTypeGenerator = ListGenerator.newGenerator(new OnDeviceDownloadToRecord.Generator());

        public void writeFields(final RecordInput object, final JsonGenerator generator) throws IOException {
            generator.writeFieldName(FIELD_NAME_TITLES);
            mOnDeviceDownloadToRecordListTypeGenerator.generate(object.titles, generator);
        }
    }

    public static class Builder extends BaseInput.Builder {
        public ImmutableList<OnDeviceDownloadToRecord> titles;

        public RecordInput build() {
            return new RecordInput(this);
        }
    }
}
