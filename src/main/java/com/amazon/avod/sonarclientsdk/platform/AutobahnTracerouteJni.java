/*
 * Runs traceroute actions through a native library and converts between service types and plain
 * field holders in both directions. buildTracerouteResponse(action, context) counts the attempt,
 * loads and version-checks the library through initialize, copies the action into a
 * TracerouteRequestJni, picks an IP version from DNS results and local interfaces, runs the native
 * call and maps the filled TracerouteResponseJni back into a TracerouteResponse. The nested *Jni
 * classes are the mutable holders passed across the native boundary, and the build* methods copy
 * field by field between them and the service builders. mSyncObject guards the initialization
 * flags, so only one caller at a time can run the load and version check, and that check stops
 * running once it has passed. Native failures and Java exceptions come back as a response carrying
 * an error rather than being thrown.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext;
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod;
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric;
import com.amazon.avod.util.DLog;
import com.amazon.pvsonaractionservice.TracerouteAction;
import com.amazon.pvsonaractionservice.TracerouteError;
import com.amazon.pvsonaractionservice.TracerouteHopResponse;
import com.amazon.pvsonaractionservice.TracerouteRequest;
import com.amazon.pvsonaractionservice.TracerouteResponse;
import com.amazon.pvsonaractionservice.TracerouteResponseResult;
import com.amazon.pvsonaractionservice.tracerouteIpVersions;
import com.amazon.pvsonaractionservice.tracerouteProtocols;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * JNI layer for running Traceroute by calling into the autobahn traceroute library.
 */
public class AutobahnTracerouteJni {

    /**
     * Both flags are read and written only inside synchronized (mSyncObject). mLibraryInitialized
     * turns true only after the native load and version check pass.
     */
    private boolean mEngineInitialized = false;
    private boolean mLibraryInitialized = false;
    private final Object mSyncObject = new Object();

    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    /**
     * The native library must report exactly this version string. initializeLibrary throws
     * IllegalStateException on any other value.
     */
    private static String EXPECTED_LIBRARY_VERSION = "1.0";

    @Inject
    public AutobahnTracerouteJni(@Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
        // A null loader fails here with a NullPointerException that names the argument.
        this.mLibraryLoader = Preconditions.checkNotNull(nativeLibrariesLoader, "nativeLibrariesLoader");
    }

    /**
     * Called before every traceroute. After the first success the library step is skipped. If
     * loading or the version check throws, mLibraryInitialized stays false, so the next call tries
     * again.
     */
    public void initialize() throws ContentException {
        synchronized (mSyncObject) {
            if (!mLibraryInitialized) {
                initializeLibrary();
            }
            this.mEngineInitialized = true;
            return;
        }
    }

    /**
     * Queried only by initializeLibrary, for the log line and the version check.
     */
    private native String getNativeLibraryVersion();

    private native String getNativeCodeCompileTime();

    /**
     * Runs the trace natively and fills response in place. The returned string is an error
     * message, and buildTracerouteResponse treats any non-empty value as a native failure.
     */
    public native String executeAutobahnTraceroute(TracerouteRequestJni request, TracerouteResponseJni response);

    /**
     * Copies each hop field one to one. buildTracerouteResponse calls it once per hop.
     */
    public TracerouteHopResponse buildTracerouteHopResponse(TracerouteHopResponseJni hopResponseJni) {
        final TracerouteHopResponse.Builder hopResponseBuilder = new TracerouteHopResponse.Builder();
        hopResponseBuilder.isReachable = hopResponseJni.isReachable;
        hopResponseBuilder.elapsedMs = hopResponseJni.elapsedMs;
        hopResponseBuilder.elapsedMsFromLastReachableHop = hopResponseJni.elapsedMsFromLastReachableHop;
        hopResponseBuilder.hopCountFromLastReachableHop = hopResponseJni.hopCountFromLastReachableHop;
        hopResponseBuilder.ipTtl = hopResponseJni.ipTtl;
        hopResponseBuilder.hostIp = hopResponseJni.hostIp;
        return hopResponseBuilder.build();
    }

    /**
     * The result section is built only when the native side set response. An error is attached
     * whenever error is non-null, so both can appear in one response. The timing fields come from
     * the Java measurement: for example, start 1000 and end 1250 give elapsedMs 250, whatever
     * elapsedMs the native side wrote.
     */
    public TracerouteResponse buildTracerouteResponse(TracerouteResponseJni responseJni,
                                                      long elapsedMs,
                                                      long startTimeMs,
                                                      long endTimeMs) {
        TracerouteResponse.Builder responseBuilder = new TracerouteResponse.Builder();
        List<TracerouteHopResponse> tracerouteHopResponses = Lists.newArrayList();
        if (responseJni.response != null) {
            TracerouteResponseResult.Builder responseResultBuilder = new TracerouteResponseResult.Builder();
            responseResultBuilder.elapsedMs = responseJni.response.elapsedMs;
            responseResultBuilder.hopCount = responseJni.response.hopCount;
            responseResultBuilder.ipVersion = responseJni.response.ipVersion;
            responseResultBuilder.hostIp = responseJni.response.hostIp;
            // Hops keep the order in which the native side listed them.
            for (final AutobahnTracerouteJni.TracerouteHopResponseJni hopResponseJni : responseJni.response.responses) {
                tracerouteHopResponses.add(buildTracerouteHopResponse(hopResponseJni));
            }
            // The hops are copied into an ImmutableList, so the built result does not share the
            // working list.
            responseResultBuilder.responses = ImmutableList.copyOf(tracerouteHopResponses);
            responseResultBuilder.elapsedMs = elapsedMs;
            responseResultBuilder.startTimestampMs = startTimeMs;
            responseResultBuilder.endTimestampMs = endTimeMs;
            responseBuilder.response = responseResultBuilder.build();
        }
        if (responseJni.error != null) {
            responseBuilder.error = buildTracerouteError(responseJni.error.message);
        }
        return responseBuilder.build();
    }

    /**
     * Converts a request holder back into the service request. Enums pass by constant name, so
     * each Jni constant needs a service constant spelled the same way, or valueOf throws
     * IllegalArgumentException. ipVersionToUse has no counterpart and is dropped.
     */
    public TracerouteRequest buildFromTracerouteRequestJni(TracerouteRequestJni requestJni) {
        TracerouteRequest.Builder requestBuilder = new TracerouteRequest.Builder();
        requestBuilder.host = requestJni.host;
        requestBuilder.globalTimeoutMs = requestJni.globalTimeoutMs;
        requestBuilder.hopTimeoutMs = requestJni.hopTimeoutMs;
        requestBuilder.maximumHop = requestJni.maximumHop;
        requestBuilder.retries = requestJni.retries;
        requestBuilder.protocol = tracerouteProtocols.valueOf(requestJni.protocol.toString());
        requestBuilder.ipVersionPreference = tracerouteIpVersions.valueOf(requestJni.ipVersionPreference.toString());
        return requestBuilder.build();
    }


    /**
     * Per-hop result holder whose fields mirror TracerouteHopResponse one to one.
     */
    public static class TracerouteHopResponseJni {
        public boolean isReachable;
        public long elapsedMs;
        public long elapsedMsFromLastReachableHop;
        public int hopCountFromLastReachableHop;
        public int ipTtl;
        public String hostIp;
    }

    /**
     * Overall result holder. responses carries the hops in the order the build methods copy them.
     */
    public static class TracerouteResponseResultJni {
        public int hopCount;
        public String ipVersion;
        public ImmutableList<TracerouteHopResponseJni> responses;
        public String hostIp;
        public long elapsedMs;
    }

    /**
     * Either part may be null. The converters check each one separately.
     */
    public static class TracerouteResponseJni {
        public TracerouteResponseResultJni response;
        public TracerouteErrorJni error;
    }

    public static class TracerouteErrorJni {
        public String message;
    }

    /**
     * Request holder handed to native code. ipVersionPreference is what the action asked for, and
     * ipVersionToUse is the version determineIpVersionToUse resolved.
     */
    public static class TracerouteRequestJni {
        public String host;
        public long globalTimeoutMs;
        public long hopTimeoutMs;
        public int retries;
        public TracerouteProtocolsJni protocol;
        public int maximumHop;
        public TracerouteIpVersionsJni ipVersionPreference;
        public TracerouteIpVersionsJni ipVersionToUse;
    }

    /**
     * Does the reverse of buildTracerouteHopResponse, copying a service hop into a holder.
     */
    public TracerouteHopResponseJni buildTracerouteHopResponseJni(TracerouteHopResponse hopResponse) {
        final TracerouteHopResponseJni hopResponseJni = new TracerouteHopResponseJni();
        hopResponseJni.isReachable = hopResponse.isReachable;
        hopResponseJni.elapsedMs = hopResponse.elapsedMs;
        hopResponseJni.elapsedMsFromLastReachableHop = hopResponse.elapsedMsFromLastReachableHop;
        hopResponseJni.hopCountFromLastReachableHop = hopResponse.hopCountFromLastReachableHop;
        hopResponseJni.ipTtl = hopResponse.ipTtl;
        hopResponseJni.hostIp = hopResponse.hostIp;
        return hopResponseJni;
    }

    /**
     * Copies a service result into a holder. Start and end timestamps are not carried, because the
     * holder has no fields for them.
     */
    public TracerouteResponseResultJni buildTracerouteResponseResultJni(TracerouteResponseResult responseResult) {
        final List<TracerouteHopResponseJni> tracerouteHopResponses = Lists.newArrayList();
        final TracerouteResponseResultJni responseResultJni = new TracerouteResponseResultJni();
        responseResultJni.elapsedMs = responseResult.elapsedMs;
        responseResultJni.hopCount = responseResult.hopCount;
        responseResultJni.hostIp = responseResult.hostIp;
        responseResultJni.ipVersion = responseResult.ipVersion;
        for (final TracerouteHopResponse hopResponse : responseResult.responses) {
            tracerouteHopResponses.add(buildTracerouteHopResponseJni(hopResponse));
        }
        responseResultJni.responses = ImmutableList.copyOf(tracerouteHopResponses);
        return responseResultJni;
    }

    public TracerouteErrorJni buildTracerouteErrorJni(TracerouteError error) {
        TracerouteErrorJni errorJni = new TracerouteErrorJni();
        errorJni.message = error.message;
        return errorJni;
    }

    /**
     * Each optional part is converted only when present, and the other field is left null.
     * buildTracerouteResponse reads holders back the same way.
     */
    public TracerouteResponseJni buildTracerouteResponseJni(TracerouteResponse response) {
        TracerouteResponseJni responseJni = new TracerouteResponseJni();
        if (response.response.isPresent()) {
            responseJni.response = buildTracerouteResponseResultJni(response.response.get());
        }
        if (response.error.isPresent()) {
            responseJni.error = buildTracerouteErrorJni(response.error.get());
        }
        return responseJni;
    }

    /**
     * Constant names must equal the strings from action.protocol.getValue(), because
     * buildTracerouteRequestJni maps them with valueOf.
     */
    public static enum TracerouteProtocolsJni {
        UDP,
        ICMP
    }

    /**
     * Copies the action into a request holder and resolves the IP version. An unmatched protocol
     * or preference string throws IllegalArgumentException, and the lookup can throw the declared
     * exceptions. In buildTracerouteResponse all of these land in the catch block and count as a
     * Java failure.
     */
    public TracerouteRequestJni buildTracerouteRequestJni(TracerouteAction action)
            throws SocketException, UnknownHostException {
        TracerouteRequestJni requestJni = new TracerouteRequestJni();
        requestJni.host = action.host;
        requestJni.globalTimeoutMs = action.globalTimeoutMs;
        requestJni.hopTimeoutMs = action.hopTimeoutMs;
        requestJni.maximumHop = action.maximumHop;
        requestJni.retries = action.retries;
        requestJni.protocol = TracerouteProtocolsJni.valueOf(action.protocol.getValue());
        requestJni.ipVersionPreference = TracerouteIpVersionsJni.valueOf(action.ipVersionPreference.getValue());
        if (requestJni.ipVersionToUse == null) {
            requestJni.ipVersionToUse = determineIpVersionToUse(requestJni.host, requestJni.ipVersionPreference);
        }
        return requestJni;
    }

    /**
     * UNSPEC can arrive as a preference, but determineIpVersionToUse only ever returns IPV4 or
     * IPV6.
     */
    public static enum TracerouteIpVersionsJni {
        IPV4,
        IPV6,
        UNSPEC
    }

    /**
     * Handles one traceroute action. The total counter is reported first. One outcome counter then
     * follows: success, native failure, or Java failure for any Exception thrown along the way.
     */
    public TracerouteResponse buildTracerouteResponse(TracerouteAction action, SonarInternalContext context) {
        try {
            context.getMetricReporter()
                    .reportCounter(
                            SonarCounterMetric.TRACEROUTE_ACTIVE_MONITOR,
                            ComponentMethod.TRACEROUTE_EXECUTION_TOTAL_COUNT
                    );
            // The first use loads and checks the native library. A failure here throws and is
            // counted as a Java failure.
            initialize();
            // Empty holder that the native call fills in place.
            AutobahnTracerouteJni.TracerouteResponseJni jniResponse = new TracerouteResponseJni();
            TracerouteRequestJni jniRequest = buildTracerouteRequestJni(action);
            // The elapsed time is measured here around the native call and replaces the native value.
            long startTimeMs = System.currentTimeMillis();
            String errorMessage = executeAutobahnTraceroute(jniRequest, jniResponse);
            long endTimeMs = System.currentTimeMillis();
            long elapsedMs = endTimeMs - startTimeMs;

            TracerouteResponse.Builder response = new TracerouteResponse.Builder();
            // A non-empty message means the native run failed. The response then carries only the
            // error and no result, even if the native side partly filled jniResponse.
            if (!errorMessage.isEmpty()) {
                response.error = buildTracerouteError(errorMessage);
                context.getMetricReporter()
                        .reportCounter(
                                SonarCounterMetric.TRACEROUTE_ACTIVE_MONITOR,
                                ComponentMethod.TRACEROUTE_EXECUTION_FAILURE_NATIVE
                        );
            } else {
                context.getMetricReporter()
                        .reportCounter(
                                SonarCounterMetric.TRACEROUTE_ACTIVE_MONITOR,
                                ComponentMethod.TRACEROUTE_EXECUTION_SUCCESS
                        );
                // The success path returns the fully mapped holder, stamped with the Java-side
                // start, end and elapsed times.
                return buildTracerouteResponse(jniResponse, elapsedMs, startTimeMs, endTimeMs);
            }
            return response.build();
        } catch (Exception e) {
            final TracerouteResponse.Builder response = new TracerouteResponse.Builder();
            response.error = buildTracerouteError(e.getMessage());
            context.getMetricReporter()
                    .reportCounter(
                            SonarCounterMetric.TRACEROUTE_ACTIVE_MONITOR,
                            ComponentMethod.TRACEROUTE_EXECUTION_FAILURE_JAVA
                    );
            return response.build();
        }
    }

    /**
     * Shared by the native-message, holder-error and exception paths.
     */
    private TracerouteError buildTracerouteError(String errorMessage) {
        final TracerouteError.Builder error = new TracerouteError.Builder();
        error.message = errorMessage;
        return error.build();
    }

    /**
     * Local interfaces are checked only when the host resolves to an IPv6 address. Otherwise the
     * result is IPV4. The first IPv6 address decides the result, and loopback and IPv6
     * link-local addresses are ignored.
     */
    public TracerouteIpVersionsJni determineIpVersionToUse(String host, TracerouteIpVersionsJni ipVersionPreference)
            throws UnknownHostException, SocketException {
        // Resolves every address of host. An unresolvable host throws UnknownHostException before
        // any interface is scanned.
        InetAddress[] inetAddress = InetAddress.getAllByName(host);
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        boolean hasIPV4 = false;
        boolean hasIPV6 = false;
        // Find an IP address that matches the preference
        for (InetAddress inetAdd : inetAddress) {
            // Only the first IPv6 address of host triggers the interface scan, and that branch
            // always returns. A host with only IPv4 addresses falls through to IPV4.
            if (inetAdd instanceof Inet6Address) {
                while (networkInterfaces.hasMoreElements()) {
                    for (InterfaceAddress interfaceAddress :
                            networkInterfaces.nextElement().getInterfaceAddresses()) {
                        InetAddress address = interfaceAddress.getAddress();
                        if (!address.isLoopbackAddress()
                                && !(address instanceof Inet6Address && address.isLinkLocalAddress())) {
                            // With an IPV4 preference, the first non-loopback IPv4 address wins.
                            // With IPV6 or UNSPEC, the first non-loopback, non-link-local IPv6 address wins.
                            if (ipVersionPreference == TracerouteIpVersionsJni.IPV4) {
                                if (address instanceof Inet4Address) {
                                    return TracerouteIpVersionsJni.IPV4;
                                } else if (address instanceof Inet6Address) {
                                    hasIPV6 = true;
                                }
                            } else {
                                if (address instanceof Inet6Address) {
                                    return TracerouteIpVersionsJni.IPV6;
                                }
                                if (address instanceof Inet4Address) {
                                    hasIPV4 = true;
                                }
                            }
                        }
                    }
                }
                // Reached only when the scan found no early match. With an IPV4 preference on a
                // device whose usable addresses are all IPv6, hasIPV6 is true and hasIPV4 false,
                // giving IPV6. An IPV6 or UNSPEC preference never sets hasIPV6, so it always ends
                // in IPV4 here, as does a device with no usable address.
                if (hasIPV4 || !hasIPV6) {
                    return TracerouteIpVersionsJni.IPV4;
                }
                return TracerouteIpVersionsJni.IPV6;
            }
        }
        return TracerouteIpVersionsJni.IPV4;
    }

    private void initializeLibrary() throws ContentException {

        // Blocks until the shared loader finishes. A false result throws ContentException and
        // leaves mLibraryInitialized false.
        if (!this.mLibraryLoader.waitForInitialization()) {
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES,
                    "Failed to load the autobahn traceroute native libraries!");
        }

        // Version and compile time are logged before the check, so a mismatch still leaves a
        // record of what was found.
        final String actualVersion = this.getNativeLibraryVersion();
        DLog.logf("%s library: version %s, compile time %s", "AutobahnTraceroute", actualVersion,
                this.getNativeCodeCompileTime());
        // Compares the strings exactly. Any other version throws IllegalStateException with the
        // placeholders filled in order, and initialize retries on its next call.
        Preconditions.checkState(actualVersion.equals(EXPECTED_LIBRARY_VERSION),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so library, but version %s was found on this device",
                EXPECTED_LIBRARY_VERSION, "AutobahnTraceroute", actualVersion);
        // Reached only after both the load wait and the version check pass.
        this.mLibraryInitialized = true;
    }
}
