/*
 * Base for parsers that can read their target either from a JsonNode tree or from a streaming
 * JsonParser. Each public parse method wraps the matching subclass parseInternal in a trace named
 * after the target class. The suffix is ":ParseTree" for the tree route and ":Parse" for the
 * streaming route. Subclasses must implement both parseInternal overloads, and they are reached
 * only through these wrappers.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * An overall framework for dual parsing playback resources parsers that extend this base class.
 * @param <T>                 The top-level class to be parsed.
 */
public abstract class PlaybackResourcesParserBase<T> extends JacksonJsonParserBase<T> {

    /**
     * Used only to name the traces.
     */
    private final Class<T> mTClass;

    public PlaybackResourcesParserBase(@Nonnull final ObjectMapper objectMapper,
                                       @Nonnull final Class<T> tClass) {
        super(objectMapper);
        mTClass = Preconditions.checkNotNull(tClass, "tClass");
    }

    @Nonnull
    @Override
    public T parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
        ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
        // For PlayReadyLicenseV2 the trace name becomes "PlayReadyLicenseV2:ParseTree".
        Object trace = serviceTypesProxy.beginTrace("%s:ParseTree", mTClass.getSimpleName());

        try {
            return parseInternal(jsonNode);
        } finally {
            // Runs in finally, so the trace is ended even when parseInternal throws; the exception
            // still reaches the caller.
            serviceTypesProxy.endTrace(trace);
        }
    }

    @Nonnull
    @Override
    public T parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
        ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
        // Same tracing as the tree route, with the ":Parse" suffix.
        Object trace = serviceTypesProxy.beginTrace("%s:Parse", mTClass.getSimpleName());

        try {
            return parseInternal(jsonParser);
        } finally {
            serviceTypesProxy.endTrace(trace);
        }
    }

    /**
     * Receives the parser exactly as the caller passed it; each implementation sets its own rules
     * for which token it must start on.
     */
    @Nonnull
    protected abstract T parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonContractException;

    @Nonnull
    protected abstract T parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException;
}
