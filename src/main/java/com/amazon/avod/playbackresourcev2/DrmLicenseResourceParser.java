/*
 * Turns a DRM license JSON response into a PlaybackResourcesV2Wrapper. parse hands the JsonParser
 * to DrmLicenseResourcesResponse.Parser. It then copies the title id given at construction, and
 * whichever PlayReady and Widevine licenses came back, into a PlaybackResourcesV2 builder. A
 * single top-level error, if present, is filed under one resource in the errors-by-resource map.
 * The public constructor uses the shared JacksonCache object mapper, and the package-private one
 * accepts a different response parser.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Deserializes JSON objects specifying the playResources found in /getDrmLicense response.
 */
public class DrmLicenseResourceParser implements JacksonJsonStreamParser<PlaybackResourcesV2Wrapper> {
    private final String mTitleId;
    private final DrmLicenseResourcesResponse.Parser mDrmLicenseResourcesResponseParser;

    public DrmLicenseResourceParser(final @Nonnull String titleId) {
        this(titleId, new DrmLicenseResourcesResponse.Parser(JacksonCache.OBJECT_MAPPER));
    }

    DrmLicenseResourceParser(final @Nonnull String titleId,
                             final @Nonnull DrmLicenseResourcesResponse.Parser drmLicenseResourcesResponseParser) {
        mTitleId = Preconditions.checkNotNull(titleId);
        mDrmLicenseResourcesResponseParser =
                Preconditions.checkNotNull(drmLicenseResourcesResponseParser, "drmLicenseResourcesResponseParser");
    }

    @Nonnull
    @Override
    public PlaybackResourcesV2Wrapper parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
        final DrmLicenseResourcesResponse rawWithVideoMaterialType
                = mDrmLicenseResourcesResponseParser.parse(jp);

        final PlaybackResourcesV2.Builder builder = new PlaybackResourcesV2.Builder();
        builder.withTitleId(mTitleId);
        // transform is used only to call the builder method when a license is present, and its
        // returned Optional is discarded. Guava's transform throws if that method returns null.
        rawWithVideoMaterialType.getPlayReadyLicense().transform(builder::withPlayReadyLicense);
        rawWithVideoMaterialType.getWidevineLicense().transform(builder::withWidevineLicense);
        final ImmutableMap.Builder<ResourceV2, Prsv2Error> errorMapBuilder = new ImmutableMap.Builder<>();
        rawWithVideoMaterialType.getError().toJavaUtil().ifPresent(error -> {
            // The error is filed under PlayReadyLicense only when a PlayReady license also came
            // back. Otherwise it goes under Widevine2License, including when neither license is
            // present.
            final ResourceV2 errorResource =
                    rawWithVideoMaterialType.getPlayReadyLicense().isPresent()
                            ? ResourceV2.PlayReadyLicense
                            : ResourceV2.Widevine2License;
            errorMapBuilder.put(errorResource, error);
        });
        // The map is passed to the builder on every call, and it is empty when the response had no
        // error.
        builder.withErrorsByResource(errorMapBuilder.build());
        return new PlaybackResourcesV2Wrapper(builder.build());
    }
}
