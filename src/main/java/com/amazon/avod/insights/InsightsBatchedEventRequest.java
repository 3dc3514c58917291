/*
 * Base for Insights requests that upload a batch of child events. It hands the child event,
 * batching policy and batch config to BatchedEventRequest, and keeps the query parameters,
 * Insights config and endpoint suffix for subclasses, which build the real request in
 * createRequest. The upload path is a fixed prefix plus the suffix, and the config decides whether
 * the dev variant is used.
 */
package com.amazon.avod.insights;

import com.amazon.avod.events.BatchedEventRequest;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionality for Insights Event types that support batching.
 */
public abstract class InsightsBatchedEventRequest extends BatchedEventRequest<Void> {
    private static final String PATH_BASE = "/cdp/insights/reportEvent/v1/";

    protected final Map<String, String> mQueryParams;
    protected final InsightsConfig mConfig;
    protected final String mEndpointBase;

    public InsightsBatchedEventRequest(@Nonnull final EventData childEvent,
            @Nonnull final BatchedEventPolicy policy,
            @Nonnull final BatchedEventConfig config,
            @Nonnull final Map<String, String> queryParams,
            @Nonnull final InsightsConfig insightsConfig,
            @Nonnull final String endpointBase) {
        super(childEvent, policy, config);
        mQueryParams = Preconditions.checkNotNull(queryParams, "queryParams");
        mConfig = Preconditions.checkNotNull(insightsConfig, "config");
        mEndpointBase = Preconditions.checkNotNull(endpointBase, "endpointBase");
    }

    @Nonnull
    protected String getPath() {
        // For a suffix of X this yields /cdp/insights/reportEvent/v1/X, or the same with -dev
        // appended when the config selects the dev endpoint.
        return mConfig.getReportingEndpoint(PATH_BASE + mEndpointBase);
    }

    @Nonnull
    @Override
    protected abstract Request<Void> createRequest(@Nonnull final EventPersistance eventPersistance)
            throws RequestBuildException;

    @Nullable
    @Override
    protected EventResponse postProcessFailure(@Nonnull final EventPersistance eventPersistance,
            @Nonnull final BoltException e) {
        // No EventResponse is built from a BoltException here; this method always returns null.
        return null;
    }
}
