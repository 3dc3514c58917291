/*
 * Holds one error entry that pairs an optional CSSException with an optional airing id, and reads
 * that pair from JSON. Callers either fill the public Builder fields and call build, or use
 * Parser, which fills a Builder from a JsonNode tree or a streaming JsonParser and then builds.
 * Each parse path reads "exception" through a nested CSSException.Parser and "airingId" as a
 * string, and ignores other keys. Any field whose contract check fails is logged and skipped.
 * Value equality, hashing and toString cover both fields.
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

public class Error {
			
    		public final Optional<CSSException> exception;
			

			public final Optional<String> airingId;
			

	private Error(final Builder builder) {
		// Null builder values become Optional.absent(), so neither field is ever null. Later
		// writes to the builder don't change an Error that is already built.
		this.exception = Optional.fromNullable(builder.exception);
this.airingId = Optional.fromNullable(builder.airingId);
	}

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Error)) {
            return false;
        }
        
        final Error that = (Error) other;
            	// Two Errors are equal when both Optionals match, so two absent fields compare
            	// equal and absent never equals present.
            	return (
					Objects.equal(this.exception, that.exception) &&
					Objects.equal(this.airingId, that.airingId)
				);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            			exception,
						airingId
        );
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        		helper.add("exception", exception);
				helper.add("airingId", airingId);
        return helper.toString();
    }

		public static class Builder {
			public CSSException exception;
			public String airingId;
		public Error build() {
			return new Error(this);
		}
	}

					public static class Parser extends JacksonJsonParserBase<Error> {
			private final CSSException.Parser mCSSExceptionParser;
			private final SimpleParsers.StringParser mAiringIdParser;

		    
		    public Parser(@Nonnull final ObjectMapper mapper) {
		        super(mapper);
		        // The nested parser is built with the same ObjectMapper as this one and reused for
		        // every "exception" value this instance parses.
		        mCSSExceptionParser = new CSSException.Parser(mapper);
				mAiringIdParser = SimpleParsers.StringParser.INSTANCE;
			}

		    @Nonnull
		    @Override
		    public Error parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
				final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
				final Object token = service.beginTrace("Error:ParseTree");
				try {
					return parseInternal(node);
				} finally {
					service.endTrace(token);
				}
			}
			
			@Nonnull
		    @Override
		    public Error parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
				final ServiceTypesProxy service = ServiceTypesProxy.getInstance();
				final Object token = service.beginTrace("Error:Parse");
				try {
					return parseInternal(parser);
				} finally {
					service.endTrace(token);
				}
			}

			@Nonnull
			private Error parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
				JsonParsingUtils.throwIfNotObject(node, "Error");
				final Builder builder = new Builder();
				// Fields are handled in the node's own order. A missing key leaves its builder
				// field null, which gives an absent Optional.
				for (Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
					final String fieldNameDirty = iter.next();
					final JsonNode fieldNode = node.get(fieldNameDirty);
					try {
					switch (fieldNameDirty) {
						case "exception":
							// A JSON null gives an absent exception without calling the nested
							// parser; any other value, object or not, is handed to
							// CSSException.Parser.
							builder.exception = fieldNode.isNull() ? null : mCSSExceptionParser.parse(fieldNode);
							break;
						case "airingId":
							builder.airingId = fieldNode.isNull() ? null : mAiringIdParser.parse(fieldNode);
							break;
						default:
							break;
					}
					} catch (final JsonContractException e) {
						final String errorMessage = fieldNameDirty + " failed to parse when parsing Error "
						+ "so we may drop this from the response (if field was required). "
						+ "Will try to continue parsing.";
						ServiceTypesProxy.getInstance().exception(e, errorMessage);
					} 
				}
				return builder.build();
			}

			@Nonnull
			private Error parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
				final Builder builder = new Builder();
				// Requires the parser to sit on START_OBJECT when called; the loop then consumes
				// tokens up to the end of the object.
				JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
				for (JsonToken currentToken = parser.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
					if (currentToken != JsonToken.FIELD_NAME) {
						continue;
					}
					final String fieldNameDirty = parser.getCurrentName();
					// Moves from the key onto its value so that both the null check and the nested
					// parser see the value's first token.
					parser.nextToken();
					final JsonToken fieldNode = parser.getCurrentToken();
					try {
						switch (fieldNameDirty) {
							case "exception":
								// In this streaming path a repeated key is read again each time,
								// so its last occurrence wins.
								builder.exception = fieldNode == JsonToken.VALUE_NULL
								? null
								: mCSSExceptionParser.parse(parser);
								break;
							case "airingId":
								builder.airingId = fieldNode == JsonToken.VALUE_NULL
								? null
								: mAiringIdParser.parse(parser);
								break;
							default:
								// Skips unknown values whole, including nested objects or arrays,
								// so their inner field names are never taken for this object's
								// fields.
								parser.skipChildren();
								break;
						} 
					} catch (final JsonContractException e) {
						parser.skipChildren();
						final String errorMessage = fieldNameDirty + " failed to parse when parsing Error "
						+ "so we may drop this from the response (if field was required). "
						+ "Will try to continue parsing.";
						ServiceTypesProxy.getInstance().exception(e, errorMessage);
					}
				}
				return builder.build();
			}
		}
	}
