/*
 * Holds a sync request on top of BaseInput: a required list of downloads, plus an optional owner
 * application and optional download settings. A Builder collects the raw values. The private
 * constructor rejects a null downloads list and wraps the two optional values in Guava Optionals.
 * The Generator writes downloads first, then each optional field only when present, using the
 * list, enum and DownloadsSettings generators. Equality and hashing combine the base class result
 * with these three fields.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.ListGenerator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

public class SyncInput extends BaseInput {

    public final ImmutableList<OnDeviceDownload> downloads;
    public final Optional<OwnerApplicationType> ownerApplication;
    public final Optional<DownloadsSettings> downloadsSettings;

    private SyncInput(final Builder builder) {
        super(builder);
        // If downloads was never set, build() throws NullPointerException with this message; an
        // empty list passes.
        downloads = Preconditions.checkNotNull(builder.downloads, "Unexpected null field: downloads");
        ownerApplication = Optional.fromNullable(builder.ownerApplication);
        downloadsSettings = Optional.fromNullable(builder.downloadsSettings);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SyncInput)) {
            return false;
        }
        final SyncInput castOther = (SyncInput) other;
        // The base comparison runs first, and a mismatch there ends the check before the fields
        // here are compared.
        return super.equals(other)
                && Objects.equal(downloads, castOther.downloads)
                && Objects.equal(ownerApplication, castOther.ownerApplication)
                && Objects.equal(downloadsSettings, castOther.downloadsSettings);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), downloads, ownerApplication, downloadsSettings);
    }

    @Override
    public String toString() {
        // Base class fields are not part of this string.
        return MoreObjects.toStringHelper(this)
                .add("downloads", downloads)
                .add("ownerApplication", ownerApplication)
                .add("downloadsSettings", downloadsSettings)
                .toString();
    }

    /**
     * The fields are public and mutable and are read once by build(); an optional value that is
     * not needed can simply be left null.
     */
    public static class Builder extends BaseInput.Builder {
        public ImmutableList<OnDeviceDownload> downloads;
        public OwnerApplicationType ownerApplication;
        public DownloadsSettings downloadsSettings;

        public SyncInput build() {
            return new SyncInput(this);
        }
    }

    public static class Generator extends BaseInput.Generator {

        private final DownloadsSettings.Generator mDownloadsSettingsGenerator =
                new DownloadsSettings.Generator();
        private final ListGenerator<OnDeviceDownload> mOnDeviceDownloadListTypeGenerator =
                ListGenerator.newGenerator(new OnDeviceDownload.Generator());
        private final EnumGenerator<OwnerApplicationType> mownerApplicationTypeGenerator =
                EnumGenerator.newGenerator(OwnerApplicationType.class);

        /**
         * Writes field pairs only, with no object start or end. With downloads set and both
         * optional values null, the output holds just "downloads"; setting ownerApplication adds
         * that field after it.
         */
        public void writeFields(final SyncInput data, final JsonGenerator gen) throws IOException {
            gen.writeFieldName("downloads");
            mOnDeviceDownloadListTypeGenerator.generate(data.downloads,gen);
            if (data.ownerApplication.isPresent()) {
                gen.writeFieldName("ownerApplication");
                mownerApplicationTypeGenerator.generate(data.ownerApplication.get(),gen);
            }
            if (data.downloadsSettings.isPresent()) {
                gen.writeFieldName("downloadsSettings");
                mDownloadsSettingsGenerator.generate(data.downloadsSettings.get(),gen);
            }
        }

    }

}
