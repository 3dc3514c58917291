package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.livetracking.AdTimelineItems;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.http.AuditPingResponse;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.util.PlayerDLog;

import java.net.URI;

/**
 * An object that is responsible for sending Beacons to the VAST server.
 */
public class Beacon extends AdTimelineItems {

    /**
     * Constructs a new instance.
     *
     * @param event The VastTracking object containing beacon information;
     *            can be null but may result in operation failing if this is the case.
     * @param httpClient The client used to make the beacon call; cannot be null.
     */
    public Beacon(final VastTracking event, final AdHttpClient httpClient) {
        super(event, httpClient);
    }

    /**
     * Fires the beacon Uri without any check for timing offset.
     */
    public void sendEvent(Duration assetPlayheadOffset,
                          URI cta,
                          String adId) throws AdNetworkException {
        logEvent();
        // Logs before sending, so the log line appears even when the send fails. The playhead
        // offset, CTA and ad id travel with the event URI.
        getHttpClient().sendVastBeacon(getEvent().getUri(), assetPlayheadOffset, cta, null, adId);
    }

    /**
     * Fires the beacon Uri without any check for timing offset.
     */
    public void pingEvent() throws AdNetworkException {
        logEvent();
        // Sends only the event URI, with no playhead, CTA or ad id.
        getHttpClient().sendSimpleBeacon(getEvent().getUri());
    }

    /**
     * Fires the beacon Uri and gets back a response without any check for timing offset.
     */
    public AuditPingResponse pingEventWithResponse() throws AdNetworkException {
        logEvent();
        // Returns the client's audit response. Network failures propagate as AdNetworkException.
        return getHttpClient().processAuditPingRequest(getEvent().getUri());
    }

    private void logEvent() {
        // A null event is logged as unavailable. The send that follows still calls
        // getEvent().getUri(), so a non-null event is required.
        PlayerDLog.devf("Sending BeaconType: = %s , uri = %s", getEvent() == null ? "VastBeaconNotAvailable" : getEvent().getEventType().toString(),
                getEvent() == null ? "UriNotAvailable" : getEvent().getUri().toString());
    }
}
