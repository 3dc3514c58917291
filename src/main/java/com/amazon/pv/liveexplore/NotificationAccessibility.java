/*
 * Holds two required strings, an action context and a notification context, and maps JSON into
 * them. Parser fills a mutable Builder from either a Jackson JsonNode tree or a streaming
 * JsonParser, and wraps each run in a ServiceTypesProxy trace span. It then hands the Builder to
 * the private constructor, which rejects null in either field. A field that fails to parse is
 * reported and skipped so the rest can still be read, and the required-field checks run only after
 * every field has been seen.
 */
package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to represent a notification accessibility
 */
public class NotificationAccessibility {

	/**
	 * Never null once constructed, because the constructor rejects a null from the Builder.
	 */
	public final String actionContext;

	public final String notificationContext;

	/**
	 * Guava's checkNotNull throws NullPointerException with the given message when either Builder
	 * field is still null, so a Builder cannot yield a half-filled instance.
	 */
	private NotificationAccessibility( Builder builder ) {
		this.actionContext = Preconditions.checkNotNull( builder.actionContext, "Unexpected null field: actionContext" );
		this.notificationContext = Preconditions.checkNotNull( builder.notificationContext, "Unexpected null field: notificationContext" );
	}

	// Class is immutable
	@Override
	public boolean equals( final Object obj ) {
		if ( obj == this ) {
			return true;
		}
		if ( !( obj instanceof NotificationAccessibility ) ) {
			return false;
		}
		final NotificationAccessibility that = (NotificationAccessibility) obj;
		// Guava's Objects.equal also tolerates nulls, though the constructor keeps both fields
		// non-null.
		return Objects.equal( this.actionContext, that.actionContext ) && Objects.equal( this.notificationContext, that.notificationContext );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( this.actionContext, this.notificationContext );
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this ).add( "actionContext", actionContext ).add( "notificationContext", notificationContext ).toString();
	}

	/**
	 * Builder class for NotificationAccessibility POJO
	 */
	public static class Builder {

		/**
		 * Public and nullable so the parsers can assign or clear each field directly before
		 * build() validates them.
		 */
		@Nullable
		public String actionContext;

		@Nullable
		public String notificationContext;

		/**
		 * Method to create an instance of NotificationAccessibility POJO
		 * @return NotificationAccessibility POJO instance
		 */
		public NotificationAccessibility build() {
			// Throws NullPointerException if either field is still null; see the constructor.
			return new NotificationAccessibility( this );
		}
	}
	/**
	 * This class is used to map NotificationAccessibility JSON to a POJO.
	 */
	public static class Parser extends JacksonJsonParserBase<NotificationAccessibility> {

		/**
		 * A single shared string parser serves both fields in both parse paths.
		 */
		private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

		/**
		 * Constructs a new parser for <code>NotificationAccessibility</code> content.
		 *
		 * @param pMapper the mapper this parser should use
		 */
		public Parser( @Nonnull final ObjectMapper pMapper ) {
			super( pMapper );
		}

		@Override
		@Nonnull
		public NotificationAccessibility parse( @Nonnull final JsonNode pNode ) throws IOException, JsonContractException {
			@Nonnull final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
			// The state returned here goes back to endTrace in the finally block, so the span is
			// closed even when parsing throws.
			@Nullable final Object state = stproxy.beginTrace( "NotificationAccessibility:ParseTree" );
			try {
				return parseInternal( pNode );
			} finally {
				stproxy.endTrace( state );
			}
		}

		@Override
		@Nonnull
		public NotificationAccessibility parse( @Nonnull final JsonParser pParser ) throws IOException, JsonParseException, JsonContractException {
			@Nonnull final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
			@Nullable final Object state = stproxy.beginTrace( "NotificationAccessibility:Parse" );
			try {
				return parseInternal( pParser );
			} finally {
				stproxy.endTrace( state );
			}
		}

		@Nonnull
		private NotificationAccessibility parseInternal( @Nonnull final JsonNode pNode ) throws IOException, JsonContractException {
			// Rejects non-object input before any field is read.
			JsonParsingUtils.throwIfNotObject( pNode, "NotificationAccessibility" );

			final NotificationAccessibility.Builder builder = new Builder();

			// Walks every field name in the node; names other than the two known ones fall to the
			// default case and are ignored.
			final Iterator<String> fieldIt = pNode.fieldNames();
			while ( fieldIt.hasNext() ) {
				final String fieldName = fieldIt.next();
				final JsonNode value = pNode.get( fieldName );
				try {
					switch ( fieldName ) {
						case "actionContext":

							// An explicit JSON null clears the field, and the required-field check
							// after the loop then reports it.
							builder.actionContext = value.isNull() ? null : mStringParser.parse( value );
							break;
						case "notificationContext":

							builder.notificationContext = value.isNull() ? null : mStringParser.parse( value );
							break;
						default:
							break;
					}
				} catch ( JsonContractException exception ) {
					// A failing field is only reported; its Builder field keeps its earlier value,
					// which is null unless set before, and the loop moves on to the next field.
					ServiceTypesProxy.getInstance().exception( exception,
							fieldName + " failed to parse when parsing NotificationAccessibility so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			// Runs after the loop, so a missing, null or unparseable field is caught once all
			// fields are read; e.g. {"actionContext":"a","notificationContext":null} leaves
			// notificationContext null and is flagged here.
			JsonParsingUtils.checkNotNull( builder.actionContext, this, "actionContext" );
			JsonParsingUtils.checkNotNull( builder.notificationContext, this, "notificationContext" );

			return builder.build();
		}

		@Nonnull
		private NotificationAccessibility parseInternal( @Nonnull final JsonParser pParser ) throws IOException, JsonParseException, JsonContractException {

			final NotificationAccessibility.Builder builder = new Builder();

			// The current token must already be the object's START_OBJECT on entry.
			JsonValidator.checkEqual( JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser );
			while ( JsonValidator.isInsideObject( pParser.nextToken() ) ) {
				// Skips any token that is not a field name, so the switch only ever sees names.
				if ( pParser.getCurrentToken() != JsonToken.FIELD_NAME ) {
					continue;
				}

				final String fieldName = pParser.getCurrentName();
				// Advances to the field's value so the null check and the string parser see the
				// value, not the name.
				pParser.nextToken();
				final JsonToken token = pParser.getCurrentToken();
				try {
					switch ( fieldName ) {
						case "actionContext":

							// A repeated field name overwrites the earlier value, since each
							// occurrence is assigned in turn.
							builder.actionContext = token == JsonToken.VALUE_NULL ? null : mStringParser.parse( pParser );
							break;
						case "notificationContext":

							builder.notificationContext = token == JsonToken.VALUE_NULL ? null : mStringParser.parse( pParser );
							break;
						default:
							// Skips a whole nested object or array of an unknown field so the next
							// nextToken lands on the following field name; for a scalar value
							// Jackson's skipChildren does nothing.
							pParser.skipChildren();
							break;
					}
				} catch ( JsonContractException exception ) {
					ServiceTypesProxy.getInstance().exception( exception,
							fieldName + " failed to parse when parsing NotificationAccessibility so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			// These are the same required-field checks as in the tree path, applied once the loop
			// has left the object.
			JsonParsingUtils.checkNotNull( builder.actionContext, this, "actionContext" );
			JsonParsingUtils.checkNotNull( builder.notificationContext, this, "notificationContext" );

			return builder.build();
		}
	}
}
