/*
 * Builds and holds the SIMID init parameters for one interactive ad creative, taken from a VAST
 * interactive-ad extension. The static factory reads the actionable ad. It drops the ad when the
 * device type is blocklisted or when the ad parameters or creative file are absent. Otherwise it
 * pairs a default EnvironmentData with a CreativeData made from the ad parameter content. Callers
 * may swap in a filled-in EnvironmentData through the setter before toJsonString renders the
 * object for the init message. Only environmentData and creativeData reach the JSON; the creative
 * file, error URI, impression id and identifiers are read through getters marked JsonIgnore.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.ads.parser.vast.IvaVastActionableAd;
import com.amazon.avod.ads.parser.vast.IvaVastAdParameters;
import com.amazon.avod.ads.parser.vast.IvaVastBlockList;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.amazon.avod.ads.parser.vast.IvaVastInteractiveCreativeFile;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Conforms to the SIMID spec for the init parameters sent with the "init" method during creative
 * load.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreativeInitParams {
    /**
     * Field names are defined by the SIMID spec.
     */

    @JsonProperty("environmentData")
    private EnvironmentData mEnvironmentData;

    /**
     * Written under the spec name "creativeData"; the public getter maps to the same property, and
     * the class-level NON_NULL rule leaves it out only if it were null.
     */
    @JsonProperty("creativeData")
    private final CreativeData mCreativeData;

    /**
     * Carries no JSON annotation and its getters are ignored, so it never appears in the init
     * JSON; it backs the creative URL, type and API framework getters.
     */
    private final IvaVastInteractiveCreativeFile mInteractiveCreativeFile;

    /**
     * May be null, since the constructor and the factory pass through whatever error URL the
     * actionable ad has.
     */
    private final URI mErrorUri;

    private final String mImpressionId;

    private final IvaVastIdentifiers mIdentifiers;

    /**
     * Constructor for the CreativeInitParams.
     * @param errorUri Optional error URI of the actionable ad
     * @param impressionId The impression id of the actionable ad
     * @param identifiers Optional identifiers of the actionable ad
     */
    public CreativeInitParams(final @Nonnull EnvironmentData environmentData,
                              final @Nonnull CreativeData creativeData,
                              final @Nonnull IvaVastInteractiveCreativeFile creativeFile,
                              final @Nullable URI errorUri,
                              final @Nonnull String impressionId,
                              final @Nullable IvaVastIdentifiers identifiers) {

        // Environment data, creative data, creative file and impression id are required and throw
        // NullPointerException when null; the error URI and identifiers may be null.
        mEnvironmentData = Preconditions.checkNotNull(environmentData, "environmentData");
        mCreativeData = Preconditions.checkNotNull(creativeData, "creativeData");
        mInteractiveCreativeFile = Preconditions.checkNotNull(creativeFile, "InteractiveCreativeFile");

        mErrorUri = errorUri;

        mImpressionId = Preconditions.checkNotNull(impressionId, "impressionId");

        mIdentifiers = identifiers;
    }

    /**
     * NOTE: This leverages ObjectMapper to create the init parameters JSON string for use in the SIMID init param.
     *
     * @return A JSON {@link String} representation of this object.
     */
    @Nonnull
    public String toJsonString() {
        // The shared mapper is used as-is, so only the annotated fields and the getters not marked
        // JsonIgnore are written, giving the keys environmentData and creativeData.
        final ObjectMapper mapper = JacksonCache.OBJECT_MAPPER;
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException ex) {
            // On a serialization failure the warning is logged and the toString summary is
            // returned, so callers can't assume the result parses as JSON.
            PlayerDLog.warnf("CreativeInitParams toJsonString Exception: %s", ex.getMessage());
            return this.toString();
        }
    }

    @Override
    @Nonnull
    public String toString() {
        // Summarizes the object for logs rather than for the creative; it includes the creative
        // URL, which the JSON leaves out.
        return MoreObjects.toStringHelper(this)
                .add("environmentData", this.mEnvironmentData.toString())
                .add("creativeData", this.mCreativeData.toString())
                .add("creativeUrl", this.mInteractiveCreativeFile.getCreativeUrl())
                .toString();
    }

    /**
     * Replaces the default environment built by the factory, so the JSON carries real dimensions
     * and ids only if this runs before toJsonString.
     */
    public void setEnvironmentData(final @Nonnull EnvironmentData environmentData) {
        mEnvironmentData = Preconditions.checkNotNull(environmentData);
    }

    @Nonnull
    public CreativeData getCreativeData() {
        return mCreativeData;
    }

    @JsonIgnore
    @Nonnull
    public String getCreativeUrl() {
        return mInteractiveCreativeFile.getCreativeUrl();
    }

    @JsonIgnore
    @Nonnull
    public String getCreativeType() {
        return mInteractiveCreativeFile.getCreativeType();
    }

    @JsonIgnore
    @Nonnull
    public String getCreativeApiFramework() {
        // Returns the string value of the creative file's API framework rather than the framework
        // object itself.
        return mInteractiveCreativeFile.getCreativeApiFramework().getValue();
    }

    @Nonnull
    public EnvironmentData getEnvironmentData() {
        return mEnvironmentData;
    }

    @JsonIgnore
    @Nullable
    public URI getErrorUri() { return mErrorUri; }

    @JsonIgnore
    @Nullable
    public IvaVastIdentifiers getIdentifiers() { return mIdentifiers; }

    @JsonIgnore
    @Nonnull
    public String getImpressionId() { return mImpressionId; }

    /**
     * Factory for CreativeInitParams.
     * @param extension The InteractiveAd Extension from the VAST response.
     * @return The CreativeInitParams necessary to start the creative.
     */
    @Nullable
    public static CreativeInitParams fromIVAVastExtension(final IvaVastExtension extension) {
        // Uses the process-wide event reporter; the two-argument form lets a caller supply its
        // own.
        return fromIVAVastExtension(extension, IvaEventReporter.getInstance());
    }

    @Nullable
    public static CreativeInitParams fromIVAVastExtension(final IvaVastExtension extension, final IvaEventReporter ivaEventReporter) {
        // The reporter is checked before the extension, so a null reporter fails even when the
        // extension is null.
        Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter can't be null");
        if (extension != null) {
            final IvaVastActionableAd ivaVastActionableAd = extension.getActionableAd();
            final IvaVastAdParameters adParams = ivaVastActionableAd.getAdParameters();
            final IvaVastInteractiveCreativeFile ivaVastInteractiveCreativeFile = ivaVastActionableAd.getInteractiveCreativeFile();
            final String impressionId = ivaVastActionableAd.getImpressionId();
            final IvaVastIdentifiers identifiers = ivaVastActionableAd.getIdentifiers();
            final IvaVastBlockList blockList = ivaVastActionableAd.getBlocklist();
            // The running device's type id, matched below against the ad's blocklist.
            final String activeDeviceTypeId = MediaSystemSharedDependencies.getInstance().getDeviceIdentity().getDeviceTypeId();

            // Interactive ads are not shown on blocklisted device types.
            if (blockList != null && blockList.getBlocklistedDeviceIds() != null
                    && blockList.getBlocklistedDeviceIds().contains(activeDeviceTypeId)) {
                // The blocked device is counted as a metric and reported with its type id before
                // rejection; this check runs before the parameter check, so a blocklisted device
                // is reported even for an ad that lacks parameters.
                ivaEventReporter.reportVastEvent(IvaAloysiusMetric.IvaCounterMetric.IVA_DEVICE_BLOCKED);
                ivaEventReporter.reportIVADeviceBlocked(activeDeviceTypeId);
                return null;
            }

            // Both the ad parameters and the interactive creative file must be present; if either
            // is missing, control falls through to return null without reporting anything.
            if (adParams != null && ivaVastInteractiveCreativeFile != null) {
                // The environment starts at defaults (every dimension -1, empty app and device
                // ids), and the creative data carries no click-through URI.
                return new CreativeInitParams(
                        new EnvironmentData(),
                        new CreativeData(adParams.getAdParameterContent(), null),
                        ivaVastInteractiveCreativeFile,
                        ivaVastActionableAd.getErrorUrl(),
                        impressionId,
                        identifiers
                );
            }
        }
        // Reached for a null extension, or when the ad parameters or creative file are missing.
        return null;
    }
}
