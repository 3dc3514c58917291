package com.amazon.avod.media.events.clientapi;

import javax.annotation.Nonnull;

/**
 * Interface for the Aloysius client.
 */
public interface MediaReportClient {
    /**
     * Fetches the bootstrapping configuration.
     *
     * @return the bootstrap config needed to batch and dispatch events
     */
    @Nonnull
    BootstrapConfig bootstrap() throws InvalidRequestException, ServerResponseException;

    /**
     * @param mediaReport Media report to be sent over the wire
     *
     * @return the bootstrap config changes, if any, for batching and dispatch events
     */
    @Nonnull
    UpdateConfig submitReport(@Nonnull MediaReport mediaReport) throws InvalidRequestException, ServerResponseException;
}
