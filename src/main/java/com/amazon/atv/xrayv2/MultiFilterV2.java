/*
 * Represents a filter that carries a selection mode and a list of filter values on top of the
 * shared fields from FilterBase, and builds such objects from JSON. The Parser reads either a
 * ready JsonNode tree or a streaming JsonParser. Both paths fill a Builder field by field, report
 * any field that breaks its contract and keep going, then check the required fields before
 * building. The private constructor turns a missing selection into Optional.absent() and rejects a
 * null filterValueList, so every built instance holds a list. Equality and hashing combine the
 * FilterBase state with these two fields.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MultiFilterV2 extends FilterBase {
	/**
	 * Mutable holder that the Parser fills one JSON field at a time; fields left unset stay null,
	 * and the constructor decides which of them may stay null.
	 */
	public static class Builder extends FilterBase.Builder {
		public SelectionType selection;
		public ImmutableList<FilterValueBase> filterValueList;

		public MultiFilterV2 build() {
			return new MultiFilterV2(this);
		}
	}

	/**
	 * Keeps its sub-parsers as fields so one Parser can be reused across calls; the value list
	 * parser needs the ObjectMapper, so it is built in the constructor.
	 */
	public static class Parser extends JacksonJsonParserBase<MultiFilterV2> {
		private final EnumParser<SelectionType> mSelectionTypeParser =
			EnumParser.newParser(SelectionType.class);
		private final EnumParser<FilterType> mFilterTypeParser =
			EnumParser.newParser(FilterType.class);
		private final ListParser<FilterValueBase> mFilterValueBaseListParser;
		private final SimpleParsers.StringParser mStringParser;

		public Parser(@Nonnull ObjectMapper objectMapper) {
			super(objectMapper);
			mFilterValueBaseListParser = ListParser.newParser(new FilterValueBase.Parser(objectMapper));
			mStringParser = SimpleParsers.StringParser.INSTANCE;
		}

		/**
		 * Tree entry point: wraps the work in a trace named for this type, and the finally block
		 * ends the trace even when parsing throws.
		 */
		@Nonnull
		public MultiFilterV2 parse(@Nonnull final JsonNode node) throws IOException,
			JsonContractException {
			final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
			final Object traceMarker = serviceTypesProxy.beginTrace("MultiFilterV2:ParseTree");
			try {
				return parseInternal(node);
			} finally {
				serviceTypesProxy.endTrace(traceMarker);
			}
		}

		@Nonnull
		private MultiFilterV2 parseInternal(@Nonnull final JsonNode node) throws IOException,
			JsonContractException {
			JsonParsingUtils.throwIfNotObject(node, "MultiFilterV2");
			final Builder builder = new Builder();
			final Iterator<String> fieldNameIterator = node.fieldNames();
			// Names that match no case fall through the switch without effect, so unknown keys are
			// ignored; a JSON null leaves a nullable field null.
			while (fieldNameIterator.hasNext()) {
				final String fieldName = fieldNameIterator.next();
				final JsonNode nxt = node.get(fieldName);
				try {
					switch (fieldName) {
						case "type": {
							builder.type =
								nxt.isNull() ? null : mFilterTypeParser.parse(nxt);
							break;
						}
						case "text": {
							builder.text =
								nxt.isNull() ? null : mStringParser.parse(nxt);
							break;
						}
						case "selection": {
							builder.selection =
								nxt.isNull() ? null : mSelectionTypeParser.parse(nxt);
							break;
						}
						case "filterValueList": {
							builder.filterValueList =
								nxt.isNull() ? null : mFilterValueBaseListParser.parse(nxt);
							break;
						}
						case "version": {
							// version cannot hold null, so a JSON null raises a contract exception
							// here; the catch below logs it, and version keeps whatever the
							// Builder already held.
							if (nxt.isNull()) {
								throw new JsonContractException(
									"primitive field version can't be null");
							}
							builder.version = SimpleParsers.parsePrimitiveInt(nxt);
							break;
						}
						case "filterKey": {
							builder.filterKey =
								nxt.isNull() ? null : mStringParser.parse(nxt);
							break;
						}
					}
				} catch (final JsonContractException e) {
					// A field that fails to parse is reported and skipped rather than aborting the
					// whole object, so one bad value costs only that field; the checks after the
					// loop decide whether the object can still be built.
					ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when "
						+ "parsing MultiFilterV2 so we may drop this from the response (if field"
						+ " was required). Will try to continue parsing.");
				}
			}
			// Required fields are checked only after every field has been read, so their order in
			// the JSON does not matter; selection is not checked because the model stores it as an
			// Optional.
			JsonParsingUtils.checkNotNull(builder.text, this, "text");
			JsonParsingUtils.checkNotNull(builder.type, this, "type");
			JsonParsingUtils.checkNotNull(builder.filterValueList, this, "filterValueList");
			JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
			JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
			return builder.build();
		}

		/**
		 * Streaming entry point, traced under its own name so tree and stream parsing can be told
		 * apart; the trace ends in finally even on failure.
		 */
		@Nonnull
		public MultiFilterV2 parse(@Nonnull final JsonParser jp) throws IOException,
			JsonParseException, JsonContractException {
			final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
			final Object traceMarker = serviceTypesProxy.beginTrace("MultiFilterV2:Parse");
			try {
				return parseInternal(jp);
			} finally {
				serviceTypesProxy.endTrace(traceMarker);
			}
		}

		@Nonnull
		private MultiFilterV2 parseInternal(@Nonnull final JsonParser jp) throws IOException,
			JsonParseException, JsonContractException {
			final Builder builder = new Builder();
			// The parser must already sit on the object's opening token; the loop then advances
			// token by token until it leaves the object.
			JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
			for (JsonToken tkn = jp.nextToken(); JsonValidator.isInsideObject(tkn);
					 tkn = jp.nextToken()) {
				// Only field names start a step; any other token at this level is passed over.
				if (tkn != JsonToken.FIELD_NAME) {
					continue;
				}
				final String fieldName = jp.getCurrentName();
				// Moves onto the value so each sub-parser starts at the first token of what it
				// reads.
				jp.nextToken();
				tkn = jp.getCurrentToken();
				try {
					switch (fieldName) {
						case "type": {
							builder.type =
								tkn == JsonToken.VALUE_NULL ? null : mFilterTypeParser.parse(jp);
							break;
						}
						case "text": {
							builder.text =
								tkn == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
							break;
						}
						case "selection": {
							builder.selection =
								tkn == JsonToken.VALUE_NULL ? null : mSelectionTypeParser.parse(jp);
							break;
						}
						case "filterValueList": {
							builder.filterValueList =
								tkn == JsonToken.VALUE_NULL ? null : mFilterValueBaseListParser.parse(jp);
							break;
						}
						case "version": {
							if (tkn == JsonToken.VALUE_NULL) {
								throw new JsonContractException(
									"primitive field version can't be null");
							}
							builder.version = SimpleParsers.parsePrimitiveInt(jp);
							break;
						}
						case "filterKey": {
							builder.filterKey =
								tkn == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
							break;
						}
						default: {
							// skipChildren jumps past a nested object or array, so its inner field
							// names are not read as fields of this object; on a scalar value it
							// does nothing.
							jp.skipChildren();
						}
					}
				} catch (final JsonContractException e) {
					// After a failed value the parser may still sit on the start of a nested
					// object or array; skipping its children lets the loop resume at the next
					// field of this object.
					jp.skipChildren();
					ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when "
						+ "parsing MultiFilterV2 so we may drop this from the response (if field"
						+ " was required). Will try to continue parsing.");
				}
			}
			// Same required-field checks as the tree path, so both kinds of input accept and
			// reject the same data.
			JsonParsingUtils.checkNotNull(builder.text, this, "text");
			JsonParsingUtils.checkNotNull(builder.type, this, "type");
			JsonParsingUtils.checkNotNull(builder.filterValueList, this, "filterValueList");
			JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
			JsonParsingUtils.checkNotNull(builder.filterKey, this, "filterKey");
			return builder.build();
		}
	}

	/**
	 * Absent when the JSON omitted selection or gave it as null.
	 */
	public final Optional<SelectionType> selection;
	public final ImmutableList<FilterValueBase> filterValueList;

	private MultiFilterV2(@Nonnull final Builder builder) {
		super(builder);
		selection = Optional.fromNullable(builder.selection);
		// Preconditions.checkNotNull throws NullPointerException on a null list, so any Builder
		// used outside the Parser must set filterValueList.
		filterValueList = Preconditions.checkNotNull(builder.filterValueList, "Unexpected null field"
			+ ": filterValueList");
	}

	@Override
	public boolean equals(@Nullable final Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof MultiFilterV2)) {
			return false;
		}
		final MultiFilterV2 _casted = (MultiFilterV2) other;
		// super.equals compares the FilterBase fields; both objects must match there as well as on
		// selection and filterValueList.
		return super.equals(other)
			&& Objects.equal(selection, _casted.selection)
			&& Objects.equal(filterValueList, _casted.filterValueList);
	}

	@Override
	public int hashCode() {
		// Folds the base hash in with the two fields, so objects that equals treats as equal also
		// hash alike.
		return Objects.hashCode(super.hashCode(), selection, filterValueList);
	}

	@Override
	public String toString() {
		// Prints only this class's two fields; FilterBase state does not appear.
		return MoreObjects.toStringHelper(this)
			.add("selection", selection)
			.add("filterValueList", filterValueList)
			.toString();
	}
}
