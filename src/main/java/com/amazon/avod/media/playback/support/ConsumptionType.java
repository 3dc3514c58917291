package com.amazon.avod.media.playback.support;

/**
 * Defines the media consumption type of a content request.
 */
public enum ConsumptionType {

    /**
     * An offline download.
     */
    Download("DOWNLOAD"),
    /**
     * An online streaming request.
     */
    Streaming("STREAMING");

    /**
     * Parameter value sent to the partner service for this consumption type.
     */
    private final String mPartnerServiceParameterName;

    /**
     * Creates {@link ConsumptionType} enum.
     * 
     * @param partnerServiceParameterName Parameter value sent to the partner service for this
     *            type of consumption.
     */
    private ConsumptionType(final String partnerServiceParameterName) {
        mPartnerServiceParameterName = partnerServiceParameterName;
    }

    /**
     * @return Parameter value sent to the partner service for the given type of consumption.
     */
    public String getPartnerServiceParameterName(ConsumptionType value) {
        // Only the argument is read; the receiver plays no part, so any constant can be used to
        // call this.
        return value.mPartnerServiceParameterName;
    }

    @Override
    public String toString() {
        // Returns the partner-service value ("DOWNLOAD" or "STREAMING") rather than the constant
        // name, so string concatenation yields that value.
        return Download.getPartnerServiceParameterName(this);
    }
}
