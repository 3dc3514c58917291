/*
 * String keys for fields used with the DRM service version 2: device capability details, license
 * challenge, key ID, packaging format, session token, session handoff and the playback envelope.
 */
package com.amazon.avod.prs;

public class DrmServiceV2Constants {
    public static final String DEVICE_CAPABILITY_FAMILY = "deviceCapabilityFamily";
    public static final String CAPABILITY_DISCRIMINATORS = "capabilityDiscriminators";
    public static final String LICENSE_CHALLENGE = "licenseChallenge";
    public static final String KEY_ID = "keyId";
    public static final String PACKAGING_FORMAT = "packagingFormat";
    public static final String PLAYBACK_SESSION_TOKEN = "sessionToken";
    public static final String SESSION_HANDOFF = "sessionHandoff";

    public static final String PLAYBACK_ENVELOPE = "playbackEnvelope";
}
