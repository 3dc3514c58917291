/*
 * Pairs an optional CSSException with an optional station id and reads that pair from JSON.
 * Instances are made only through Builder, whose public fields are copied into Optionals by the
 * private constructor. Parser fills that Builder from either a JsonNode tree or a streaming
 * JsonParser and wraps each run in a trace span. It sends "error" to a nested CSSException.Parser
 * and "stationId" to the shared string parser, and ignores every other key. A field that fails its
 * contract is logged and left absent while parsing continues.
 */
package com.amazon.atv.schedule.distribution;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetAiringsForLinearStationsError {
			
    		public final Optional<CSSException> error;
			

			public final Optional<String> stationId;
			

	private GetAiringsForLinearStationsError(final Builder builder) {
		// fromNullable turns an unset builder field into Optional.absent(), so both public fields
		// are non-null even when the JSON lacked the key or gave null.
		this.error = Optional.fromNullable(builder.error);
this.stationId = Optional.fromNullable(builder.stationId);
	}

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof GetAiringsForLinearStationsError)) {
            return false;
        }
        
        final GetAiringsForLinearStationsError that = (GetAiringsForLinearStationsError) other;
            	// Compares the two Optionals field by field, so a present error with an absent
            	// stationId equals only another instance of the same shape with an equal error.
            	return (
					Objects.equal(this.error, that.error) &&
					Objects.equal(this.stationId, that.stationId)
				);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances keep equal hash
        // codes.
        return Objects.hashCode(
            			error,
						stationId
        );
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        		helper.add("error", error);
				helper.add("stationId", stationId);
        return helper.toString();
    }

		public static class Builder {
			public CSSException error;
			public String stationId;
		/**
		 * Each call makes a fresh instance from the builder's current values, so one builder can
		 * produce several instances.
		 */
		public GetAiringsForLinearStationsError build() {
			return new GetAiringsForLinearStationsError(this);
		}
	}

					public static class Parser extends JacksonJsonParserBase<GetAiringsForLinearStationsError> {
			private final CSSException.Parser mCSSExceptionParser;
			private final SimpleParsers.StringParser mStationIdParser;

		    
		    public Parser(@Nonnull final ObjectMapper mapper) {
		        super(mapper);
		        // Each Parser instance has its own nested CSSException.Parser, which shares this
		        // parser's ObjectMapper.
		        mCSSExceptionParser = new CSSException.Parser(mapper);
				mStationIdParser = SimpleParsers.StringParser.INSTANCE;
			}

		    @Nonnull
		    @Override
		    public GetAiringsForLinearStationsError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
				final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
				// Ends the span in finally whatever parseInternal throws, so begin and end calls
				// stay paired. The tree path uses the ":ParseTree" label and the streaming path
				// uses ":Parse".
				final Object token = service.beginTrace("GetAiringsForLinearStationsError:ParseTree");
				try {
					return parseInternal(node);
				} finally {
					service.endTrace(token);
				}
			}
			
			@Nonnull
		    @Override
		    public GetAiringsForLinearStationsError parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
				final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
				final Object token = service.beginTrace("GetAiringsForLinearStationsError:Parse");
				try {
					return parseInternal(parser);
				} finally {
					service.endTrace(token);
				}
			}

			@Nonnull
			private GetAiringsForLinearStationsError parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
				// A non-object node is rejected here, with an exception that names this type,
				// before any builder is made.
				JsonParsingUtils.throwIfNotObject(node, "GetAiringsForLinearStationsError");
				final Builder builder = new Builder();
				for (Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
					final String fieldNameDirty = iter.next();
					final JsonNode fieldNode = node.get(fieldNameDirty);
					try {
					switch (fieldNameDirty) {
						case "error":
							builder.error = fieldNode.isNull() ? null : mCSSExceptionParser.parse(fieldNode);
							break;
						case "stationId":
							// A JSON null station id stays null in the builder and becomes absent.
							// A non-null value is read by the string parser, whose
							// JsonContractException is caught below.
							builder.stationId = fieldNode.isNull() ? null : mStationIdParser.parse(fieldNode);
							break;
						default:
							break;
					}
					} catch (final JsonContractException e) {
						final String errorMessage = fieldNameDirty + " failed to parse when parsing GetAiringsForLinearStationsError "
						+ "so we may drop this from the response (if field was required). "
						+ "Will try to continue parsing.";
						ServiceTypesProxy.getInstance().exception(e, errorMessage);
					} 
				}
				return builder.build();
			}

			@Nonnull
			private GetAiringsForLinearStationsError parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
				final Builder builder = new Builder();
				JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
				for (JsonToken currentToken = parser.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
					// Any token at this point that is not a key is passed over, so only field
					// names start a read.
					if (currentToken != JsonToken.FIELD_NAME) {
						continue;
					}
					final String fieldNameDirty = parser.getCurrentName();
					parser.nextToken();
					final JsonToken fieldNode = parser.getCurrentToken();
					try {
						switch (fieldNameDirty) {
							case "error":
								builder.error = fieldNode == JsonToken.VALUE_NULL
								? null
								: mCSSExceptionParser.parse(parser);
								break;
							case "stationId":
								builder.stationId = fieldNode == JsonToken.VALUE_NULL
								? null
								: mStationIdParser.parse(parser);
								break;
							default:
								parser.skipChildren();
								break;
						} 
					} catch (final JsonContractException e) {
						// After a failed value, skipChildren passes the rest of a nested object or
						// array when the parser still sits on its opening token; otherwise it
						// leaves the parser where it is.
						parser.skipChildren();
						final String errorMessage = fieldNameDirty + " failed to parse when parsing GetAiringsForLinearStationsError "
						+ "so we may drop this from the response (if field was required). "
						+ "Will try to continue parsing.";
						ServiceTypesProxy.getInstance().exception(e, errorMessage);
					}
				}
				return builder.build();
			}
		}
	}
