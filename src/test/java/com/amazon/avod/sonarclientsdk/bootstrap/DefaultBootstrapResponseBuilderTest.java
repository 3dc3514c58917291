/*
 * Checks the response that DefaultBootstrapResponseBuilder builds by default. Each en_US
 * observation, looked up by its troubleshooting error code, must mention the problem that code
 * names. Each action group must hold the same four connectivity pings, in a fixed order, each
 * pairing a host with its own id.
 */
package com.amazon.avod.sonarclientsdk.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;
import com.amazon.pvsonaractionservice.Action;
import com.amazon.pvsonaractionservice.ActionGroup;
import com.amazon.pvsonaractionservice.UxObservation;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DefaultBootstrapResponseBuilderTest {

    @Test
    public void observationsDescribeTheProblemOfTheirErrorCode() {
        // Optional.get throws if the response has no observations, and the map holds null if it
        // has no en_US entry.
        final ImmutableMap<String, UxObservation> observations =
                new DefaultBootstrapResponseBuilder().build().uxObservations.get().uxObservationsByLanguage.get("en_US");

        assertObservation(observations, TroubleshootingResolver.Error.RESOURCES_CPU_MOBILE, "processor");
        assertObservation(observations, TroubleshootingResolver.Error.RESOURCES_MEMORY, "memory");
        assertObservation(observations, TroubleshootingResolver.Error.RESOURCES_BATTERY, "battery");
        assertObservation(observations, TroubleshootingResolver.Error.NETWORK_LATENCY, "latency");
        assertObservation(observations, TroubleshootingResolver.Error.FIREWALL_ADBLOCK, "firewall");
    }

    @Test
    public void eachConnectivityPingChecksItsOwnHostUnderItsOwnId() {
        // Every group, not just the first, is held to the full list.
        for (final ActionGroup group : new DefaultBootstrapResponseBuilder().build().actionGroups) {
            final List<String> pings = new ArrayList<>();
            for (final Action action : group.actions.get()) {
                if (action.ping.isPresent()) {
                    // Each ping is rendered as "host id", for example "GATEWAY
                    // checkGatewayConnectivity"; actions without a ping are skipped.
                    pings.add(action.ping.get().host.get() + " " + action.ping.get().id);
                }
            }
            // The group id is the failure message, so a mismatch names the group; the comparison
            // also fixes the order and count.
            assertEquals(group.id.get(), Arrays.asList("GATEWAY checkGatewayConnectivity",
                    "PLAYBACK_ENDPOINT checkPlaybackEndpointConnectivity",
                    "TARGET_ENDPOINT checkTargetEndpointConnectivity",
                    "SONAR_ENDPOINT checkSonarConnectivity"), pings);
        }
    }

    /**
     * Fails when the message for the error's code does not contain the given word; the match is
     * case-sensitive.
     */
    private static void assertObservation(final ImmutableMap<String, UxObservation> observations,
                                          final TroubleshootingResolver.Error error, final String problem) {
        // ImmutableMap.get returns null for a missing code, so an absent observation fails here
        // with a NullPointerException.
        final String message = observations.get(error.getErrorCode()).message.get();
        assertTrue(error + ": " + message, message.contains(problem));
    }
}
