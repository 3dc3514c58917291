/*
 * Concrete sort built on SortBase that adds a required navigation link and sort key, an applied
 * flag, and optional analytics and prefetch policy. The nested Parser reads a JSON object either
 * from a Jackson tree or from a streaming parser. Both paths fill the same Builder, where
 * SortBase's text and version sit beside this class's fields. They log and skip fields that break
 * their contract, check that link, text and sortKey are present, then call build. The public parse
 * methods wrap the private parseInternal overloads in a named trace.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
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

public class SortV2 extends SortBase
{
	public final NavigationalActionBase link;

	/**
	 * Analytics information for the sort.
	 */
	
	public final Optional<com.amazon.atv.discovery.Analytics> analytics;

	public final boolean currentlyApplied;

	/**
	 * A identifier that ideally describes what's being sorted on.
	 */
	
	public final String sortKey;

	public final Optional<PrefetchPolicy> prefetchPolicy;

	/**
	 * super(builder) checks text first, so a builder missing both text and link fails on text;
	 * link and sortKey are checked next, while null analytics and prefetchPolicy become
	 * Optional.absent().
	 */
	private SortV2(final Builder builder)
	{
		super(builder);

		this.link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
		this.analytics = Optional.fromNullable(builder.analytics);
		// A primitive flag, so a builder that never set it gives false.
		this.currentlyApplied = builder.currentlyApplied;
		this.sortKey = Preconditions.checkNotNull(builder.sortKey, "Unexpected null field: sortKey");
		this.prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
	}

    @Override
    public boolean equals(final Object other)
    {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SortV2)) {
			return false;
		}

		final SortV2 castOther = (SortV2) other;
		// super.equals compares text and version, and this adds every field declared here;
		// hashCode mixes super.hashCode() with the same fields, so equal sorts hash alike.
		return super.equals(other)
			&& Objects.equal(this.link, castOther.link)
			&& Objects.equal(this.analytics, castOther.analytics)
			&& Objects.equal(this.currentlyApplied, castOther.currentlyApplied)
			&& Objects.equal(this.sortKey, castOther.sortKey)
			&& Objects.equal(this.prefetchPolicy, castOther.prefetchPolicy);
    }

    @Override
    public int hashCode()
    {
		return Objects.hashCode(super.hashCode(), this.link, this.analytics, this.currentlyApplied, this.sortKey, this.prefetchPolicy);
    }

    @Override
    public String toString()
    {
		// Only the fields declared in this class are listed; text and version from SortBase are
		// not printed.
		return MoreObjects.toStringHelper(this)
			.add("link", this.link)
			.add("analytics", this.analytics)
			.add("currentlyApplied", this.currentlyApplied)
			.add("sortKey", this.sortKey)
			.add("prefetchPolicy", this.prefetchPolicy)
			.toString();
    }

    /**
     * Inherits text and version from SortBase.Builder; the parsers set fields directly and call
     * build once at the end.
     */
    public static class Builder extends SortBase.Builder
    {
		public NavigationalActionBase link;

		public Analytics analytics;

		public boolean currentlyApplied;

		public String sortKey;

		public PrefetchPolicy prefetchPolicy;

		public SortV2 build()
		{
			return new SortV2(this);
		}
	}

	public static class Parser extends JacksonJsonParserBase<SortV2>
	{
	    /**
	     * The sub-parsers are created once per Parser and reused for every object it reads.
	     */
	    private final PrefetchPolicy.Parser mPrefetchPolicyParser;
	    private final NavigationalActionBase.Parser mNavigationalActionBaseParser;
	    private final Analytics.Parser mAnalyticsParser;
	    private final SimpleParsers.StringParser mStringParser;

		public Parser(@Nonnull final ObjectMapper mapper)
		{
			super(mapper);

            mPrefetchPolicyParser = new PrefetchPolicy.Parser(mapper);
            mNavigationalActionBaseParser = new NavigationalActionBase.Parser(mapper);
            mAnalyticsParser = new Analytics.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
		}

        @Override
        @Nonnull
        public SortV2 parse(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block, so the trace closes whether parsing returns or
            // throws.
            final Object timer = stp.beginTrace("SortV2:ParseTree");
            try
            {
                return parseInternal(root);
            }
            finally
            {
                stp.endTrace(timer);
            }
        }
        @Override
        @Nonnull
        public SortV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object timer = stp.beginTrace("SortV2:Parse");
            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                stp.endTrace(timer);
            }
        }
		@Nonnull
		private SortV2 parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException
		{
		    // Throws for a node that is not an object before any builder work.
		    JsonParsingUtils.throwIfNotObject(root, "SortV2");
			final Builder builder = new Builder();

            // Keys without a case are ignored; the tree already holds each value by name, so
            // nothing needs to be skipped.
            final Iterator<String> fieldNameIterator = root.fieldNames();
			while (fieldNameIterator.hasNext()) {
				final String currentKey = fieldNameIterator.next();
                final JsonNode value = root.get(currentKey);
                try {
				switch (currentKey)
				{
				    case "link":
				        builder.link = value.isNull() ? null : mNavigationalActionBaseParser.parse(value);
				        break;
				    case "analytics":
				        builder.analytics = value.isNull() ? null : mAnalyticsParser.parse(value);
				        break;
				    case "currentlyApplied":
				        // A JSON null for a primitive is a contract error, not a default: it is
				        // thrown, caught below and logged, and the builder keeps false.
				        if (value.isNull())
                        {
                            throw new JsonContractException("primitive field currentlyApplied can't be null");
                        }
                        builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(value);
				        break;
				    case "text":
				        builder.text = value.isNull() ? null : mStringParser.parse(value);
				        break;
				    case "version":
				        // Example: {"version": null} throws here, the catch logs it, and version
				        // stays 0 because the builder's int was never assigned; nothing after the
				        // loop checks for a missing version.
				        if (value.isNull())
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(value);
				        break;
				    case "sortKey":
				        builder.sortKey = value.isNull() ? null : mStringParser.parse(value);
				        break;
				    case "prefetchPolicy":
				        builder.prefetchPolicy = value.isNull() ? null : mPrefetchPolicyParser.parse(value);
				        break;
				} } catch (final JsonContractException e) {
					// Logging instead of rethrowing lets the remaining keys still be parsed; a
					// required field that failed then shows up as null at the checks below.
					ServiceTypesProxy.getInstance().exception(e,currentKey + " failed to parse when parsing SortV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
				}
            }

            // Only link, text and sortKey are required; analytics and prefetchPolicy may stay null
            // and become absent Optionals, while currentlyApplied and version fall back to false
            // and 0.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.sortKey, this, "sortKey");
			return builder.build();
		}
		@Nonnull
		private SortV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
		{
		    final Builder builder = new Builder();

		    // Expects the parser to sit on START_OBJECT; each turn of the loop advances one token
		    // until JsonValidator.isInsideObject reports that the object is over.
		    JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
			JsonToken curToken = null;
            while (JsonValidator.isInsideObject(curToken = jsonParser.nextToken())) {
                // Tokens other than FIELD_NAME are passed over, so each field is handled starting
                // from its key.
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }
				final String currentKey = jsonParser.getCurrentName();
				// Steps onto the value; the sub-parser called in the switch reads from this token.
				jsonParser.nextToken();
				curToken = jsonParser.getCurrentToken();
				try
                {
    				switch (currentKey)
    				{
    				    case "link":
    				        builder.link = (curToken == JsonToken.VALUE_NULL ? null : mNavigationalActionBaseParser.parse(jsonParser));
    				        break;
    				    case "analytics":
    				        builder.analytics = (curToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jsonParser));
    				        break;
    				    case "currentlyApplied":
    				        if (curToken == JsonToken.VALUE_NULL) {
    				        	throw new JsonContractException("primitive field currentlyApplied can't be null");
    				        }
    				        builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(jsonParser);
    				        break;
    				    case "text":
    				        builder.text = (curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
    				        break;
    				    case "version":
    				        if (curToken == JsonToken.VALUE_NULL) {
    				        	throw new JsonContractException("primitive field version can't be null");
    				        }
    				        builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
    				        break;
    				    case "sortKey":
    				        builder.sortKey = (curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
    				        break;
    				    case "prefetchPolicy":
    				        builder.prefetchPolicy = (curToken == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(jsonParser));
    				        break;
                        default:
                            // An unknown key's value must be consumed: skipChildren jumps past a
                            // nested object or array and does nothing on a scalar, so the next
                            // nextToken reaches the following key.
                            jsonParser.skipChildren();
    				}
    			} catch (final JsonContractException e) {
    				ServiceTypesProxy.getInstance().exception(e,currentKey + " failed to parse when parsing SortV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
    			}
            }

            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.sortKey, this, "sortKey");
			return builder.build();
		}
	}
}
