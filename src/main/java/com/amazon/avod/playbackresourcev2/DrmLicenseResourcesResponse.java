/*
 * Models a DRM license response with an optional PlayReady license, an optional Widevine license
 * and an optional error built from the top-level "code" and "message" fields. The nested Parser
 * reads that JSON either from a JsonNode tree or from a streaming JsonParser. It fills the
 * package-private Builder field by field, and build is the only way to create an instance. A field
 * that fails to parse is reported to ServiceTypesProxy and left unset while parsing continues, so
 * a response can be partial. When config enables it, the streaming path reads a local override
 * file in place of the given input.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.json.JacksonJsonFactoryCache;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DrmLicenseResourcesResponse {

    private final Optional<PlayReadyLicenseV2> mPlayReadyLicense;
    private final Optional<WidevineLicenseV2> mWidevineLicense;
    private final Optional<Prsv2Error> mError;

    private DrmLicenseResourcesResponse(final @Nonnull Builder builder) {
        Preconditions.checkNotNull(builder, "builder");
        mPlayReadyLicense = Optional.fromNullable(builder.mPlayReadyLicenseV2);
        mWidevineLicense = Optional.fromNullable(builder.mWidevineLicense);
        // The error is present when either field is set; only when both are null is it absent. For
        // example, code "9803" with no message gives Prsv2Error("9803", null).
        if (builder.mMessage == null && builder.mCode == null) {
            mError = Optional.absent();
        } else {
            mError = Optional.of(new Prsv2Error(builder.mCode, builder.mMessage));
        }
    }

    @Nonnull
    public Optional<PlayReadyLicenseV2> getPlayReadyLicense() {
        return mPlayReadyLicense;
    }

    @Nonnull
    public Optional<WidevineLicenseV2> getWidevineLicense() {
        return mWidevineLicense;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    /**
     * Parser writes these fields directly. A key seen twice keeps its last value, a JSON null sets
     * the field to null, and a failed parse leaves the field as it was.
     */
    static class Builder {
        private PlayReadyLicenseV2 mPlayReadyLicenseV2;
        private WidevineLicenseV2 mWidevineLicense;
        private String mMessage;
        private String mCode;

        DrmLicenseResourcesResponse build() {
            return new DrmLicenseResourcesResponse(this);
        }
    }

    /**
     * Parser for {@link DrmLicenseResourcesResponse}.
     *
     * <p>
     * Expect JSON looks similar to:
     * </p>
     * <pre>
     * {
     *     "error": {
     *         "code": "9803",
     *         "message": "Playback not allowed."
     *     },
     *
     *      "playReadyLicense": {
     *          "encodedLicense": "license",
     *          "licenseServerUrl": "https://license.example/"
     *      },
     *      "widevineLicense": {
     *          "encodedLicense": "license2",
     *          "licenseServerUrl": "https://license2.example/"
     *      }
     * }
     * </pre>
     */
    public static class Parser extends PlaybackResourcesParserBase<DrmLicenseResourcesResponse> {

        private final PlayReadyLicenseV2.Parser mPlayReadyLicenseParser;
        private final WidevineLicenseV2.Parser mWidevineLicenseResourceParser;
        private final SimpleParsers.StringParser mStringParser;
        /**
         * Read once at construction. The null check in the streaming parse covers getInstance
         * returning null.
         */
        private final PlaybackResourcesV2Config mPRSv2Config;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper, DrmLicenseResourcesResponse.class);
            mPlayReadyLicenseParser =
                    new PlayReadyLicenseV2.Parser(objectMapper);
            mWidevineLicenseResourceParser = new WidevineLicenseV2.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mPRSv2Config = PlaybackResourcesV2Config.getInstance();
        }

        @Override
        @Nonnull
        protected DrmLicenseResourcesResponse parseInternal(final @Nonnull JsonNode root)
                throws IOException, JsonContractException {
            // Rejects any root that is not a JSON object before walking its keys.
            JsonParsingUtils.throwIfNotObject(root, "DrmLicenseResourcesResponse");

            final Builder builder = new Builder();

            // Keys are matched exactly, and any other key falls to the empty default and is
            // ignored. A JSON null value sets the field to null without calling a child parser.
            for (final Iterator<String> i = root.fieldNames(); i.hasNext(); ) {
                final String key = i.next();
                final JsonNode childNode = root.get(key);
                try {
                    switch (key) {
                        case "playReadyLicense":
                            builder.mPlayReadyLicenseV2 =
                                    childNode.isNull() ? null : mPlayReadyLicenseParser.parse(childNode);
                            break;
                        case "widevineLicense":
                            builder.mWidevineLicense =
                                    childNode.isNull() ? null : mWidevineLicenseResourceParser.parse(childNode);
                            break;
                        case "code":
                            builder.mCode = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        case "message":
                            builder.mMessage = childNode.isNull() ? null : mStringParser.parse(childNode);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught here, so a bad field is logged and
                    // skipped while an IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing DrmLicenseResourcesResponse so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing."
                    );
                }
            }
            return builder.build();
        }

        @Override
        @Nonnull
        protected DrmLicenseResourcesResponse parseInternal(final @Nonnull JsonParser jp) throws IOException {
            final Builder builder = new Builder();
            JsonParser jpToUse = jp;
            // Override drm response
            if (mPRSv2Config != null && mPRSv2Config.isDRMResponseOverrideEnabled()) {
                final File drmResponseFile = new File(mPRSv2Config.getDRMResponseOverrideFilepath());
                if (drmResponseFile.exists()) {
                    try {
                        jpToUse = JacksonJsonFactoryCache.JSON_FACTORY.createParser(drmResponseFile);
                        // Advances the new parser onto its first token, so it sits on START_OBJECT
                        // as the given parser must for the check below.
                        jpToUse.nextToken();
                        PlayerDLog.devf("Override DRMResponse: %s", drmResponseFile.getAbsolutePath());
                    } catch (final JsonParseException e) {
                        // jpToUse differs from jp only when createParser succeeded and nextToken
                        // then failed. So only a parser opened here is closed before falling back
                        // to the given input.
                        if (jpToUse != jp) {
                            jpToUse.close();
                        }
                        jpToUse = jp;
                        PlayerDLog.devf("Override DRMResponse failed: %s, JsonParseException exception: %s",
                                drmResponseFile.getAbsolutePath(), e);
                    } catch (final IOException e) {
                        if (jpToUse != jp) {
                            jpToUse.close();
                        }
                        jpToUse = jp;
                        PlayerDLog.devf("Override DRMResponse failed: %s, IOException exception: %s",
                                drmResponseFile.getAbsolutePath(), e);
                    }
                }

            }
            //  "{"

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jpToUse.getCurrentToken(), jpToUse);

            // The first key is the first token that we haven't read
            JsonToken tok = jpToUse.nextToken();

            // Iterate over all keys of the object
            while (JsonValidator.isInsideObject(tok)) {

                // Any token that is not a field name is stepped over one at a time, until
                // isInsideObject reports that the object has ended.
                if (tok != JsonToken.FIELD_NAME) {
                    // This parser is designed to skip unknown fields. Unknown types can
                    // have supertypes which are not fields, and will be skipped here.
                    tok = jpToUse.nextToken();
                    continue;
                }

                String key = jpToUse.getCurrentName();

                // Move to the token for this key
                jpToUse.nextToken();
                // childToken is the first token of the value, used to map JSON null to a null
                // field without calling a child parser.
                final JsonToken childToken = jpToUse.getCurrentToken();

                try {
                    switch (key) {
                        case "playReadyLicense":
                            builder.mPlayReadyLicenseV2 =
                                    childToken == JsonToken.VALUE_NULL ? null : mPlayReadyLicenseParser.parse(jpToUse);
                            break;
                        case "widevineLicense":
                            builder.mWidevineLicense =
                                    childToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseResourceParser
                                            .parse(jpToUse);
                            break;
                        case "code":
                            builder.mCode = childToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jpToUse);
                            break;
                        case "message":
                            builder.mMessage = childToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jpToUse);
                            break;
                        default:
                            // An unknown key's whole value is skipped, nested objects and arrays
                            // included, so the next nextToken lands on the following key.
                            jpToUse.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing DrmLicenseResourcesResponse so we may drop this from the response "
                                    + "(if field was required). Will try to continue parsing."
                    );
                }

                // Moves past the value just read. Each branch must leave the parser on the value's
                // last token, as skipChildren does.
                tok = jpToUse.nextToken();
            }

            // If we create a new parser for the override file, we need to close it
            if (jp != jpToUse) {
                // Closes only the parser opened on the override file; the caller's parser is left
                // open.
                jpToUse.close();
            }
            return builder.build();
        }
    }

}
