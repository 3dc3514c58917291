/*
 * Holds one sort option read from JSON: whether it is currently applied, its sort key, a
 * navigation link, and an optional analytics block and prefetch policy, on top of the version and
 * text that the parser sets on the base builder. The nested Parser reads either a JsonNode tree or
 * a streaming JsonParser into a Builder field by field, hands nested objects to the parsers of
 * those types, then calls build. The private constructor turns nullable optional fields into
 * Optional values and rejects a null link or sortKey. Both parse entry points run inside a
 * ServiceTypesProxy trace that a finally block closes.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This is an immutable {@link SortV2} object.
 */
public class SortV2 extends SortBase {

    //
    // Public members
    //

    public final boolean currentlyApplied;
    /**
     * Absent when the builder's analytics was null, so readers test isPresent rather than compare
     * with null.
     */
    public final Optional<Analytics> analytics;
    /**
     * Never null once constructed, because the constructor throws NullPointerException otherwise.
     */
    public final NavigationalActionBase link;
    public final String sortKey;
    public final Optional<PrefetchPolicy> prefetchPolicy;



    //
    // Constructor
    //

    private SortV2 ( final Builder builder )    {
        // The base builder's fields, such as version and text, are handed to the SortBase
        // constructor before the fields declared here are copied.
        super(builder);
        currentlyApplied = builder.currentlyApplied;
        analytics = Optional.fromNullable(builder.analytics);
        // Guava's checkNotNull throws NullPointerException with this message when link is null, so
        // a SortV2 built by hand without a link fails in build rather than later at use.
        link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
        // Do the null check first so that if 'sortKey' is required, it will be caught at build time
        sortKey = Preconditions.checkNotNull(builder.sortKey, "Unexpected null field: sortKey");
        // Like analytics, a null prefetchPolicy becomes Optional.absent() instead of a null field.
        prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
    }



    //
    // Equality support
    //

    @Override
    public boolean equals ( final Object obj )    {
        if ( obj == this ) { return true; }
        if ( !(obj instanceof SortV2) )    {
            return false;
        }

        final SortV2 other = (SortV2)obj;

        // Equality also needs the base fields to match; two Optional fields compare equal when
        // both are absent or both hold equal values.
        return super.equals(obj) &&
                Objects.equal(this.currentlyApplied, other.currentlyApplied) &&
                Objects.equal(this.analytics, other.analytics) &&
                Objects.equal(this.link, other.link) &&
                Objects.equal(this.sortKey, other.sortKey) &&
                Objects.equal(this.prefetchPolicy, other.prefetchPolicy);
    }

    @Override
    public int hashCode ( )    {
        // Hashes the base hash plus the same fields that equals compares, so equal objects hash
        // alike.
        return Objects.hashCode(
                super.hashCode(),
                currentlyApplied,
                analytics,
                link,
                sortKey,
                prefetchPolicy);
    }

    @Override
    public String toString ( )    {
        // Only the fields declared in this class appear in the output; base fields such as text
        // are not listed.
        return MoreObjects.toStringHelper(this)
                .add("currentlyApplied", currentlyApplied)
                .add("analytics", analytics)
                .add("link", link)
                .add("sortKey", sortKey)
                .add("prefetchPolicy", prefetchPolicy)
                .toString();
    }



    //
    // Static nested types
    //

    public static class Builder extends SortBase.Builder    {
        /**
         * Builder fields are public and mutable; the parser or a caller fills them in, then build
         * copies them into a new SortV2.
         */
        public boolean currentlyApplied;
        public Analytics analytics;
        public NavigationalActionBase link;
        public String sortKey;
        public PrefetchPolicy prefetchPolicy;


        /**
         * Each call makes a new SortV2 from the values the builder holds at that moment, and
         * throws NullPointerException if link or sortKey is still null.
         */
        public SortV2 build ( )    {
            return new SortV2(this);
        }
    }

    /**
     * Each Parser creates one sub-parser per nested type from the same ObjectMapper and reuses
     * them for every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<SortV2> {

        private final Analytics.Parser mAnalyticsParser;

        private final PrefetchPolicy.Parser mPrefetchPolicyParser;

        private final SimpleParsers.StringParser mStringParser;

        private final NavigationalActionBase.Parser mNavigationalActionBaseParser;


        public Parser ( @Nonnull final ObjectMapper mapper ) {
            super(mapper);

            mAnalyticsParser = new Analytics.Parser(mapper);
            mPrefetchPolicyParser = new PrefetchPolicy.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mNavigationalActionBaseParser = new NavigationalActionBase.Parser(mapper);
        }

        @Override
        @Nonnull
        public SortV2 parse ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            // The trace opened here is closed in the finally block even when parseInternal throws,
            // so every beginTrace gets its endTrace.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("SortV2:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Override
        @Nonnull
        public SortV2 parse ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("SortV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }


        @Nonnull
        private SortV2 parseInternal ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            // A root that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "SortV2");
            final Builder builder = new Builder();
            // Iterates over root's field names (JSON Object)
            Iterator<String> fieldsIter = root.fieldNames();
            // Names with no matching case fall to the default branch and are ignored, so extra
            // fields in a response do not stop the parse.
            while ( fieldsIter.hasNext() ) {

                final String fieldName = fieldsIter.next();
                final JsonNode curChild = root.get(fieldName);
                try {
                    switch ( fieldName ) {
                        case "version" :
                            // JSON null is refused for a primitive field; the exception thrown
                            // here is caught below and logged, and version keeps whatever the
                            // builder already held.
                            if (curChild.isNull()) { throw new JsonContractException("primitive field version can't be null"); }
                            builder.version = SimpleParsers.parsePrimitiveInt(curChild);
                            break;

                        case "text" :
                            // For string and object fields a JSON null just leaves the builder
                            // field null, and the checks after the loop decide whether that is
                            // allowed.
                            builder.text = curChild.isNull() ? null : mStringParser.parse(curChild);
                            break;

                        case "currentlyApplied" :
                            // Example: {"currentlyApplied": null, ...} throws here, the catch logs
                            // it, and currentlyApplied stays false, the boolean default, so the
                            // remaining fields can still build.
                            if (curChild.isNull()) { throw new JsonContractException("primitive field currentlyApplied can't be null"); }
                            builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(curChild);
                            break;

                        case "analytics" :
                            builder.analytics = curChild.isNull() ? null : mAnalyticsParser.parse(curChild);
                            break;

                        case "link" :
                            builder.link = curChild.isNull() ? null : mNavigationalActionBaseParser.parse(curChild);
                            break;

                        case "sortKey" :
                            builder.sortKey = curChild.isNull() ? null : mStringParser.parse(curChild);
                            break;

                        case "prefetchPolicy" :
                            builder.prefetchPolicy = curChild.isNull() ? null : mPrefetchPolicyParser.parse(curChild);
                            break;

                        default :
                            // Do nothing so we will automatically skip unknown fields
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // A field that breaks its contract is logged through ServiceTypesProxy and
                    // skipped instead of aborting the whole object; required fields left null are
                    // caught by the checks after the loop.
                    final String errMsg = fieldName + " failed to parse when parsing SortV2 so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            // link, sortKey and text are the required fields; after every field has been read,
            // each one is passed to JsonParsingUtils.checkNotNull together with this parser and
            // its name.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.sortKey, this, "sortKey");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }


        @Nonnull
        private SortV2 parseInternal ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final Builder builder = new Builder();

            // The streaming path expects the parser to be on this value's START_OBJECT token
            // already, so the caller must advance to it before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Each pass handles one name and value pair, and the continue below passes over any
            // token that is not a field name.
            for ( JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken() ) {

                if (t != JsonToken.FIELD_NAME) { continue; }

                final String fieldName = jp.getCurrentName();
                // Moves onto the field's value so that t shows whether it is JSON null, and so
                // that the sub-parsers begin reading at the value's first token.
                t = jp.nextToken(); // Advance token and cache it
                try {
                    switch ( fieldName ) {
                        case "version" :
                            if (t == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field version can't be null"); }
                            // If a name appears twice in the stream, each occurrence is parsed and
                            // the last one wins.
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;

                        case "text" :
                            builder.text = t == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "currentlyApplied" :
                            if (t == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field currentlyApplied can't be null"); }
                            builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(jp);
                            break;

                        case "analytics" :
                            builder.analytics = t == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                            break;

                        case "link" :
                            builder.link = t == JsonToken.VALUE_NULL ? null : mNavigationalActionBaseParser.parse(jp);
                            break;

                        case "sortKey" :
                            builder.sortKey = t == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "prefetchPolicy" :
                            builder.prefetchPolicy = t == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(jp);
                            break;

                        default :
                            // skipChildren jumps to the matching end token when the value opens an
                            // object or array and does nothing for a scalar, so the next nextToken
                            // lands on the following field name.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // After a failure, the same call moves past the value when the parser still
                    // sits on its opening token, letting the loop resume at the next field.
                    jp.skipChildren();
                    final String errMsg = fieldName + " failed to parse when parsing SortV2 so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            // Same required-field checks as the tree path, so both inputs enforce the same rule.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.sortKey, this, "sortKey");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            return builder.build();
        }

    }

}
