/*
 * Defines an error type for a missing source asset that adds no state of its own to SyeException
 * and is built from JSON by reading only its "message" key. The Parser offers a tree path and a
 * streaming path, and both copy "message" into the inherited builder field. They report and skip a
 * value that fails the contract, ignore other keys, and finish with build, which hands the builder
 * to the SyeException constructor. Each public parse call runs inside a named trace section closed
 * in finally.
 */
package com.amazon.urlvending;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SyeSourceAssetNotFoundException
extends SyeException
{
	private SyeSourceAssetNotFoundException(@Nonnull final Builder builder)
	{
		super(builder);
	}
	
	
	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SyeSourceAssetNotFoundException)) {
			return false;
		}
		SyeSourceAssetNotFoundException that = (SyeSourceAssetNotFoundException) obj;
		// After the instanceof check rules out other types, equality is whatever SyeException
		// decides.
		return super.equals(obj);
	}
	
	@Override
	public int hashCode()
	{
		// Objects.hashCode of a single value is 31 plus that value's hash, so a super hash of 5
		// gives 36; equal objects still hash alike because both follow super.
		return Objects.hashCode(super.hashCode());
	}
	
	@Override
	public String toString()
	{
		// No fields are added, so this prints only the simple class name and empty braces,
		// SyeSourceAssetNotFoundException{}, without the message.
		return MoreObjects.toStringHelper(this)
				.toString();
	}
	
	public static class Parser
	extends JacksonJsonParserBase<SyeSourceAssetNotFoundException>
	{
		/**
		 * String parser used only for the "message" value.
		 */
		private final SimpleParsers.StringParser mSyeErrorMessageParser;
		
		public Parser(@Nonnull final ObjectMapper mapper)
		{
			super(mapper);
			mSyeErrorMessageParser = SimpleParsers.StringParser.INSTANCE;
		}
		
		@Nonnull
		@Override
		public SyeSourceAssetNotFoundException parse(@Nonnull final JsonNode node)
				throws IOException, JsonContractException
		{
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceSection = proxy.beginTrace(
					"SyeSourceAssetNotFoundException:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				proxy.endTrace(traceSection);
			}
		}
		
		@Nonnull
		@Override
		public SyeSourceAssetNotFoundException parse(
				@Nonnull final JsonParser jp)
						throws IOException, JsonParseException, JsonContractException
		{
			final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
			final Object traceSection = proxy.beginTrace(
					"SyeSourceAssetNotFoundException:Parse");
			try {
				return parseInternal(jp);
			} finally {
				proxy.endTrace(traceSection);
			}
		}
		
		@Nonnull
		private SyeSourceAssetNotFoundException parseInternal(@Nonnull final JsonNode node)
				throws IOException, JsonContractException
		{
			// A non-object node throws here before a builder field is touched.
			JsonParsingUtils.throwIfNotObject(node, "SyeSourceAssetNotFoundException");
			final Builder builder = new Builder();
			final Iterator<String> fieldNameIterator = node.fieldNames();
			while (fieldNameIterator.hasNext()) {
				final String fieldName = fieldNameIterator.next();
				final JsonNode fieldValue = node.get(fieldName);
				try {
					switch (fieldName) {
					case "message":
						// A JSON null stores null in message, the same result as when the key is
						// missing.
						builder.message = fieldValue.isNull() ? null : mSyeErrorMessageParser.parse(fieldValue);
						break;
					default:
						// ignore unrecognized fields
						break;
					}
				} catch (final JsonContractException e) {
					// The message stays as it was and parsing continues with the next key; an
					// IOException is not caught and ends the parse.
					ServiceTypesProxy.getInstance().exception(e,
							fieldName + " failed to parse when parsing SyeSourceAssetNotFoundException" +
							" so we may drop this from the response (if field was required). " +
							"Will try to continue parsing.");
				}
			}
			return builder.build();
		}
		
		@Nonnull
		private SyeSourceAssetNotFoundException parseInternal(@Nonnull final JsonParser jp)
				throws IOException, JsonParseException, JsonContractException
		{
			final Builder builder = new Builder();
			// The caller must leave the parser on START_OBJECT; only FIELD_NAME tokens inside the
			// object are acted on.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
			for (JsonToken current = jp.nextToken(); JsonValidator.isInsideObject(current); current = jp.nextToken()) {
				if (current == JsonToken.FIELD_NAME) {
					// save the fieldName and move to the value token
					final String fieldName = jp.getCurrentName();
					jp.nextToken();
					final JsonToken fieldValue = jp.getCurrentToken();
					try {
						switch (fieldName) {
						case "message":
							builder.message = fieldValue == JsonToken.VALUE_NULL ? null : mSyeErrorMessageParser.parse(jp);
							break;
						default:
							// ignore unrecognized fields
							jp.skipChildren();
							break;
						}
					} catch (final JsonContractException e) {
						// Moves past a failed value only if the parser still sits on an object or
						// array start; on a scalar it does nothing.
						jp.skipChildren();
						ServiceTypesProxy.getInstance().exception(e,
								fieldName + " failed to parse when parsing SyeSourceAssetNotFoundException" +
								" so we may drop this from the response (if field was required). " +
								"Will try to continue parsing.");
					}
				}
			}
			return builder.build();
		}
	}
	
	/**
	 * Adds only build; the message field it fills comes from SyeException.Builder.
	 */
	public static class Builder
	extends SyeException.Builder
	{
		public SyeSourceAssetNotFoundException build()
		{
			return new SyeSourceAssetNotFoundException(this);
		}
	}
}
