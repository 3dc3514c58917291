/*
 * Lists the known extension types, each paired with the exact string used for matching.
 * equals(String) is an overload that compares case-sensitively, and toString returns that string
 * rather than the constant name.
 */
package com.amazon.avod.ads.parser.vast;

/**
 * Enumeration representing vast extension types.
 */
public enum VastExtensionType {
    SKIPPABLE("skippable"),
    CONTENT_METADATA("contentMetadata"),
    WATCHLIST("watchlist"),
    DEVICE_ATTESTATION("device-attestation"),
    GO_AD_FREE("GoAdFree"),
    AD_FEEDBACK("AdFeedback");

    private final String mStringRepresentation;

    VastExtensionType(final String typeStr) {
        mStringRepresentation = typeStr;
    }

    public boolean equals(final String typeStr) {
        return mStringRepresentation.equals(typeStr);
    }

    @Override
    public String toString() {
        return mStringRepresentation;
    }

}
