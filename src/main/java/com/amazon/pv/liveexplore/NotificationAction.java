/*
 * Holds up to four optional notification actions (deep link, alternate feed, rapid recap, key
 * moment) and maps a JSON object into them. Parser owns one child parser per action type, all
 * built on the same ObjectMapper. It hands each known field's value to the matching child, whether
 * the input is a JsonNode tree or a streaming JsonParser. Results collect in a mutable Builder
 * whose nulls become Optional.absent() in the immutable instance. Nothing is checked after the
 * loop, so any subset of actions is accepted, including none.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import javax.annotation.Nullable;

/**
 * Class to represent a notification action
 */
public class NotificationAction {

	/**
	 * Absent when the deepLink field was missing, null, or failed to parse before any value was
	 * set.
	 */
	public final Optional<NotificationDeepLinkModeAction> deepLink;

	public final Optional<NotificationDeepLinkAltFeedAction> altFeed;

	public final Optional<NotificationRapidRecapAction> rapidRecap;

	public final Optional<NotificationPlayKeyMomentAction> keyMoment;

	/**
	 * Optional.fromNullable turns each unset or null Builder field into Optional.absent(), so
	 * build() never fails because an action is missing.
	 */
	private NotificationAction( Builder builder ) {
		this.deepLink = Optional.fromNullable( builder.deepLink );
		this.altFeed = Optional.fromNullable( builder.altFeed );
		this.rapidRecap = Optional.fromNullable( builder.rapidRecap );
		this.keyMoment = Optional.fromNullable( builder.keyMoment );
	}

	// Class is immutable
	@Override
	public boolean equals( final Object obj ) {
		if ( obj == this ) {
			return true;
		}
		if ( !( obj instanceof NotificationAction ) ) {
			return false;
		}
		final NotificationAction that = (NotificationAction) obj;
		// Compares the Optional wrappers: two absent values are equal, and present values compare
		// by the wrapped action's equals.
		return Objects.equal( this.deepLink, that.deepLink ) && Objects.equal( this.altFeed, that.altFeed ) && Objects.equal( this.rapidRecap, that.rapidRecap )
				&& Objects.equal( this.keyMoment, that.keyMoment );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( this.deepLink, this.altFeed, this.rapidRecap, this.keyMoment );
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper( this ).add( "deepLink", deepLink ).add( "altFeed", altFeed ).add( "rapidRecap", rapidRecap ).add( "keyMoment", keyMoment ).toString();
	}

	/**
	 * Builder class for NotificationAction POJO
	 */
	public static class Builder {

		/**
		 * These fields have no null check; a field left null simply becomes an absent Optional.
		 */
		public NotificationDeepLinkModeAction deepLink;

		public NotificationDeepLinkAltFeedAction altFeed;

		public NotificationRapidRecapAction rapidRecap;

		public NotificationPlayKeyMomentAction keyMoment;

		/**
		 * Method to create an instance of NotificationAction POJO
		 * @return NotificationAction POJO instance
		 */
		public NotificationAction build() {
			return new NotificationAction( this );
		}
	}

	/**
	 * This class is used to map NotificationAction JSON to a POJO.
	 */
	public static class Parser extends JacksonJsonParserBase<NotificationAction> {

		/**
		 * Each child parser is created once in the constructor and reused for every parse call on
		 * this Parser.
		 */
		private final NotificationDeepLinkAltFeedAction.Parser mNotificationDeepLinkAltFeedActionParser;

		private final NotificationDeepLinkModeAction.Parser mNotificationDeepLinkModeActionParser;

		private final NotificationRapidRecapAction.Parser mNotificationRapidRecapActionParser;

		private final NotificationPlayKeyMomentAction.Parser mNotificationPlayKeyMomentActionParser;

		/**
		 * Constructs a new parser for <code>NotificationAction</code> content.
		 *
		 * @param pMapper the mapper this parser should use
		 */
		public Parser( @Nonnull final ObjectMapper pMapper ) {
			super( pMapper );
			// All four child parsers share this parser's mapper.
			mNotificationDeepLinkAltFeedActionParser = new NotificationDeepLinkAltFeedAction.Parser( pMapper );
			mNotificationDeepLinkModeActionParser = new NotificationDeepLinkModeAction.Parser( pMapper );
			mNotificationRapidRecapActionParser = new NotificationRapidRecapAction.Parser( pMapper );
			mNotificationPlayKeyMomentActionParser = new NotificationPlayKeyMomentAction.Parser( pMapper );
		}

		@Override
		@Nonnull
		public NotificationAction parse( @Nonnull final JsonNode pNode ) throws IOException, JsonContractException {
			@Nonnull final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
			// The state goes back to endTrace in the finally block, so the span closes even if a
			// child parser throws.
			@Nullable final Object state = stproxy.beginTrace( "NotificationAction:ParseTree" );
			try {
				return parseInternal( pNode );
			} finally {
				stproxy.endTrace( state );
			}
		}

		@Override
		@Nonnull
		public NotificationAction parse( @Nonnull final JsonParser pParser ) throws IOException, JsonParseException, JsonContractException {
			@Nonnull final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
			@Nullable final Object state = stproxy.beginTrace( "NotificationAction:Parse" );
			try {
				return parseInternal( pParser );
			} finally {
				stproxy.endTrace( state );
			}
		}

		@Nonnull
		private NotificationAction parseInternal( @Nonnull final JsonNode pNode ) throws IOException, JsonContractException {
			// Rejects non-object input before the Builder is touched.
			JsonParsingUtils.throwIfNotObject( pNode, "NotificationAction" );

			final NotificationAction.Builder builder = new Builder();

			final Iterator<String> fieldIt = pNode.fieldNames();
			while ( fieldIt.hasNext() ) {
				final String fieldName = fieldIt.next();
				final JsonNode value = pNode.get( fieldName );
				try {
					switch ( fieldName ) {
						case "deepLink":

							// An explicit null skips the child parser and leaves the action
							// absent; any other value node is passed to the child parser for that
							// action type.
							builder.deepLink = value.isNull() ? null : mNotificationDeepLinkModeActionParser.parse( value );
							break;
						case "altFeed":

							builder.altFeed = value.isNull() ? null : mNotificationDeepLinkAltFeedActionParser.parse( value );
							break;
						case "rapidRecap":

							builder.rapidRecap = value.isNull() ? null : mNotificationRapidRecapActionParser.parse( value );
							break;
						case "keyMoment":

							builder.keyMoment = value.isNull() ? null : mNotificationPlayKeyMomentActionParser.parse( value );
							break;
						// Unknown fields are ignored; the tree is already fully read, so nothing
						// needs skipping.
						default:
							break;
					}
				} catch ( JsonContractException exception ) {
					// A JsonContractException from a child is reported and drops only that action;
					// e.g. a valid deepLink beside a bad keyMoment yields a present deepLink and
					// an absent keyMoment.
					ServiceTypesProxy.getInstance().exception( exception,
							fieldName + " failed to parse when parsing NotificationAction so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			// There are no required-field checks, so {} builds an instance with all four actions
			// absent.
			return builder.build();
		}

		@Nonnull
		private NotificationAction parseInternal( @Nonnull final JsonParser pParser ) throws IOException, JsonParseException, JsonContractException {

			final NotificationAction.Builder builder = new Builder();

			// Requires the current token to be START_OBJECT on entry.
			JsonValidator.checkEqual( JsonToken.START_OBJECT, pParser.getCurrentToken(), pParser );
			while ( JsonValidator.isInsideObject( pParser.nextToken() ) ) {
				if ( pParser.getCurrentToken() != JsonToken.FIELD_NAME ) {
					continue;
				}

				final String fieldName = pParser.getCurrentName();
				// Moves onto the field's value, so a child parser starts on that value's first
				// token.
				pParser.nextToken();
				final JsonToken token = pParser.getCurrentToken();
				try {
					switch ( fieldName ) {
						case "deepLink":

							// Only a VALUE_NULL token bypasses the child parser; any other token,
							// including a scalar, is handed to the child.
							builder.deepLink = token == JsonToken.VALUE_NULL ? null : mNotificationDeepLinkModeActionParser.parse( pParser );
							break;
						case "altFeed":

							builder.altFeed = token == JsonToken.VALUE_NULL ? null : mNotificationDeepLinkAltFeedActionParser.parse( pParser );
							break;
						case "rapidRecap":

							builder.rapidRecap = token == JsonToken.VALUE_NULL ? null : mNotificationRapidRecapActionParser.parse( pParser );
							break;
						case "keyMoment":

							builder.keyMoment = token == JsonToken.VALUE_NULL ? null : mNotificationPlayKeyMomentActionParser.parse( pParser );
							break;
						default:
							// The nested object or array of an unknown field is skipped whole, so
							// the loop resumes at the next field name.
							pParser.skipChildren();
							break;
					}
				} catch ( JsonContractException exception ) {
					ServiceTypesProxy.getInstance().exception( exception,
							fieldName + " failed to parse when parsing NotificationAction so we may drop this from the response (if field was required). Will try to continue parsing." );
				}
			}

			// Same outcome as the tree path: any action not set stays absent.
			return builder.build();
		}
	}
}
