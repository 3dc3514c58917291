/*
 * Carries the list of tracking URLs for a SIMID reportTracking message and renders it as JSON
 * through toString.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Conforms to the SIMID spec for reportTracking message arguments.
 */
public class ReportTrackingArgs extends MessageArgs {

    private final List<URL> mTrackingUrls;

    /**
     * @param trackingUrls List of tracking URLs.
     */
    public ReportTrackingArgs(@JsonProperty("trackingUrls") final @Nonnull List<URL> trackingUrls) {
        // A null list fails here; an empty list is accepted, and the same list object is kept and
        // handed back by the getter.
        mTrackingUrls = Preconditions.checkNotNull(trackingUrls, "trackingUrls");
    }

    @Nonnull
    public List<URL> getTrackingUrls() {
        return mTrackingUrls;
    }

    @Override
    @Nonnull
    public String toString() {
        // Each call builds its own mapper that reads fields of any visibility as well as public
        // getters.
        final ObjectMapper mapper = new ObjectMapper();
        // Serialize the fields directly, whatever their visibility.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException ex) {
            // On failure the list's own toString is placed inside the summary, so the result is
            // not JSON.
            PlayerDLog.warnf("ReportTrackingArgs toJsonString Exception: %s", ex.getMessage());
            return MoreObjects.toStringHelper(this)
                    .add("trackingUrls", this.mTrackingUrls.toString())
                    .toString();
        }
    }
}
