/*
 * Represents a DrmPolicy subtype with no fields of its own, so its equality, hash, text form and
 * parsing add only the type itself to what DrmPolicy provides. Both parse paths discard the JSON
 * content and return an instance built from a fresh, untouched builder.
 */
package com.amazon.atv.playbackauthority.service.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class WidevineWebSdOnly extends DrmPolicy {

    private WidevineWebSdOnly(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof WidevineWebSdOnly)) {
            return false;
        }

        WidevineWebSdOnly c = (WidevineWebSdOnly) o;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }


    /**
     * Sets nothing itself; whatever DrmPolicy.Builder holds when build() is called goes to the
     * parent constructor.
     */
    public static class Builder extends DrmPolicy.Builder {
        public WidevineWebSdOnly build() {
            return new WidevineWebSdOnly(this);
        }
    }


    public static class Parser extends JacksonJsonParserBase<WidevineWebSdOnly> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public WidevineWebSdOnly parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("WidevineWebSdOnly:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public WidevineWebSdOnly parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tracer = proxy.beginTrace("WidevineWebSdOnly:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tracer);
            }
        }

        @Nonnull
        private WidevineWebSdOnly parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only checks that the node is an object; its keys are never read, so no
            // DrmPolicy.Builder field is set from JSON.
            JsonParsingUtils.throwIfNotObject(node, "WidevineWebSdOnly");

            final Builder builder = new Builder();

            return builder.build();
        }

        @Nonnull
        private WidevineWebSdOnly parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Skips the whole value when the parser sits on START_OBJECT or START_ARRAY; on a
            // scalar token skipChildren does nothing, so unlike the tree path no object check is
            // made here.
            parser.skipChildren();
            final Builder builder = new Builder();

            return builder.build();
        }
    }
}
