/*
 * Holds one filter's value on top of the fields FilterBase keeps, and builds it from a JSON object
 * read either as a Jackson tree or from a streaming parser. Both parse paths fill a Builder key by
 * key and log and skip any field whose value breaks its contract. They then run not-null checks on
 * the five required keys and call build, whose constructor rejects a null filterValue. The public
 * parse methods only wrap the private parseInternal overloads in a named trace.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SingleFilterV2 extends FilterBase
{
	public final FilterValueBase filterValue;

	private SingleFilterV2(final Builder builder)
	{
		super(builder);

		// super(builder) runs first, so FilterBase's own construction happens before this check; a
		// builder with filterValue unset throws NullPointerException here, so no instance exists
		// without one.
		this.filterValue = Preconditions.checkNotNull(builder.filterValue, "Unexpected null field: filterValue");
	}

    @Override
    public boolean equals(final Object other)
    {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SingleFilterV2)) {
			return false;
		}

		final SingleFilterV2 castOther = (SingleFilterV2) other;
		// Equality needs both the inherited fields, as FilterBase.equals judges them, and an equal
		// filterValue; hashCode folds in super.hashCode() the same way, so equal filters hash
		// alike.
		return super.equals(other) && Objects.equal(this.filterValue, castOther.filterValue);
    }

    @Override
    public int hashCode()
    {
		return Objects.hashCode(super.hashCode(), this.filterValue);
    }

    @Override
    public String toString()
    {
		return MoreObjects.toStringHelper(this).add("filterValue", this.filterValue).toString();
    }

    /**
     * Mutable holder that the parsers fill one key at a time; build throws if filterValue is still
     * null.
     */
    public static class Builder extends FilterBase.Builder
    {
		public FilterValueBase filterValue;

		public SingleFilterV2 build()
		{
			return new SingleFilterV2(this);
		}
    }

	public static class Parser extends JacksonJsonParserBase<SingleFilterV2>
	{
	    private final EnumParser<FilterType> mFilterTypeParser;
	    private final SimpleParsers.StringParser mStringParser;
	    private final FilterValueBase.Parser mFilterValueBaseParser;

		public Parser(@Nonnull final ObjectMapper mapper)
		{
			super(mapper);

            mFilterTypeParser = EnumParser.newParser(FilterType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mFilterValueBaseParser = new FilterValueBase.Parser(mapper);
		}

        @Override
        @Nonnull
        public SingleFilterV2 parse(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block, so the trace closes even when parsing throws
            // IOException or JsonContractException.
            final Object timer = stp.beginTrace("SingleFilterV2:ParseTree");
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
        public SingleFilterV2 parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object timer = stp.beginTrace("SingleFilterV2:Parse");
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
		private SingleFilterV2 parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException
		{
		    // Rejects any node that is not a JSON object before any field is read.
		    JsonParsingUtils.throwIfNotObject(root, "SingleFilterV2");
			final Builder builder = new Builder();

            // Keys with no case in the switch are simply passed over: each value is already
            // fetched by name, so nothing has to be consumed.
            final Iterator<String> fieldNameIterator = root.fieldNames();
			while (fieldNameIterator.hasNext()) {
				final String currentKey = fieldNameIterator.next();
                final JsonNode value = root.get(currentKey);
                try {
				switch (currentKey)
				{
				    case "text":
				        // An explicit JSON null leaves the field null, which the required-field
				        // checks after the loop then see.
				        builder.text = value.isNull() ? null : mStringParser.parse(value);
				        break;
				    case "type":
				        builder.type = value.isNull() ? null : mFilterTypeParser.parse(value);
				        break;
				    case "filterValue":
				        builder.filterValue = value.isNull() ? null : mFilterValueBaseParser.parse(value);
				        break;
				    case "version":
				        // A null cannot be stored as a primitive version, so it is raised as a
				        // contract error; the catch below logs it and the builder keeps whatever
				        // version it already had.
				        if (value.isNull())
                        {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(value);
				        break;
				    case "filterKey":
				        builder.filterKey = value.isNull() ? null : mStringParser.parse(value);
				        break;
				} } catch (final JsonContractException e) {
					// Errors are logged per field and parsing moves on to the next key, so one bad
					// value does not abort the rest; a required field that failed shows up as null
					// at the checks after the loop.
					ServiceTypesProxy.getInstance().exception(e,currentKey + " failed to parse when parsing SingleFilterV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
				}
            }

            // These run only after every key is read, so the order of fields in the JSON does not
            // matter.
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
			return builder.build();
		}
		@Nonnull
		private SingleFilterV2 parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
		{
		    final Builder builder = new Builder();

		    // The parser must already sit on the object's START_OBJECT token; the loop then
		    // advances token by token until JsonValidator.isInsideObject reports that the object
		    // has ended.
		    JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
			JsonToken curToken = null;
            while (JsonValidator.isInsideObject(curToken = jsonParser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token reached here is stepped
                // over.
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }
				final String currentKey = jsonParser.getCurrentName();
				// Moves onto the value; its token picks the null branch or a sub-parser, which
				// reads the value from this position.
				jsonParser.nextToken();
				curToken = jsonParser.getCurrentToken();
				try
                {
    				switch (currentKey)
    				{
    				    case "text":
    				        builder.text = (curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
    				        break;
    				    case "type":
    				        builder.type = (curToken == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(jsonParser));
    				        break;
    				    case "filterValue":
    				        builder.filterValue = (curToken == JsonToken.VALUE_NULL ? null : mFilterValueBaseParser.parse(jsonParser));
    				        break;
    				    case "version":
    				        if (curToken == JsonToken.VALUE_NULL) {
    				        	throw new JsonContractException("primitive field version can't be null");
    				        }
    				        builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
    				        break;
    				    case "filterKey":
    				        builder.filterKey = (curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser));
    				        break;
                        default:
                            // An unknown key's value must be consumed: skipChildren jumps past a
                            // nested object or array and does nothing on a scalar, so the next
                            // nextToken lands on the following key.
                            jsonParser.skipChildren();
    				}
    			} catch (final JsonContractException e) {
    				ServiceTypesProxy.getInstance().exception(e,currentKey + " failed to parse when parsing SingleFilterV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
    			}
            }

            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.filterValue, this, "filterValue");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
			return builder.build();
		}
	}
}
