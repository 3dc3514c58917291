/*
 * Request body for refreshing downloads: the base request fields plus a required list of
 * OnDeviceDownloadToRefresh entries. Builder fields are set first; build() runs the base
 * constructor and then rejects a null titles list, so every built instance carries a list, which
 * may be empty. The Generator writes that list under the titles key, each element through
 * OnDeviceDownloadToRefresh.Generator.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.ListGenerator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

/**
 * Input for the refresh operation, carrying the on-device downloads to refresh.
 */
public class RefreshInput extends BaseInput  {

    /**
     * Refresh takes a list of titles and their replacement data.
     */
    public final ImmutableList<OnDeviceDownloadToRefresh> titles;

    private RefreshInput(final RefreshInput.Builder builder) {
        super(builder);
        // Throws NullPointerException naming titles when the builder never set it. The base checks
        // in super(builder) run before this one.
        titles = Preconditions.checkNotNull(builder.titles, "Unexpected null field: titles");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RefreshInput)) {
            return false;
        }
        final RefreshInput o = (RefreshInput) other;
        return super.equals(other) && Objects.equal(titles, o.titles);
    }

    @Override
    public int hashCode() {
        // The hash mixes the base hash with the list's, so two inputs that are equal under equals,
        // which compares both, hash alike.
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

        private final ListGenerator<OnDeviceDownloadToRefresh> mOnDeviceDownloadToRefreshListTypeGenerator = ListGenerator.newGenerator(new OnDeviceDownloadToRefresh.Generator());

        public void writeFields(final RefreshInput object, final JsonGenerator generator) throws IOException {
            generator.writeFieldName(FIELD_NAME_TITLES);
            mOnDeviceDownloadToRefreshListTypeGenerator.generate(object.titles, generator);
        }
    }

    public static class Builder extends BaseInput.Builder {
        /**
         * Refresh takes a list of titles and their replacement data.
         */
        public ImmutableList<OnDeviceDownloadToRefresh> titles;

        public RefreshInput build() {
            return new RefreshInput(this);
        }
    }
}
