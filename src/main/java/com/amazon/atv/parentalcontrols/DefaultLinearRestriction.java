/*
 * Represents a restriction that carries no data, with a parser that accepts a JSON object and
 * discards its contents. The tree path only checks that the node is an object, while the streaming
 * path skips whatever the current token opens. Both build the same empty instance through Builder,
 * and each public parse is timed with a ServiceTypesProxy trace.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class DefaultLinearRestriction {
    private DefaultLinearRestriction(Builder builder) {
    }

    /**
     * With no fields, any two instances are equal, so equals only has to check the type.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DefaultLinearRestriction)) {
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Hashing the class gives every instance the same hash, which matches equals treating all
        // instances as equal.
        return this.getClass().hashCode();
    }

    public String toString() {
        // Prints only the simple class name with empty braces, as in DefaultLinearRestriction{}.
        return MoreObjects.toStringHelper(this).toString();
    }

    public static class Builder {
        public DefaultLinearRestriction build() {
            return new DefaultLinearRestriction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DefaultLinearRestriction> {
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        public DefaultLinearRestriction parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes even when parseInternal throws.
            Object timer = stp.beginTrace("DefaultLinearRestriction:ParseTree");

            DefaultLinearRestriction result;
            try {
                result = this.parseInternal(tree);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        public DefaultLinearRestriction parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object timer = stp.beginTrace("DefaultLinearRestriction:Parse");

            DefaultLinearRestriction result;
            try {
                result = this.parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        private DefaultLinearRestriction parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // Field contents are never read, so {"a":1} and {} give equal results, while a node
            // that is not an object is rejected.
            JsonParsingUtils.throwIfNotObject(tree, "DefaultLinearRestriction");
            Builder builder = new Builder();
            return builder.build();
        }

        @Nonnull
        private DefaultLinearRestriction parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            parser.skipChildren();
            Builder builder = new Builder();
            return builder.build();
        }
    }
}
