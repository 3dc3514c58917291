/*
 * Models a set of display treatments: an optional provenance and a required list of treatment enum
 * values, built from JSON. The nested Parser accepts either an already-read JsonNode tree or a
 * streaming JsonParser positioned on an object start, and both public entry points wrap a private
 * parseInternal in a named trace. Each parseInternal fills a mutable Builder field by field, logs
 * and skips any field whose value breaks the data contract, then checks the required list.
 * Builder.build then hands the builder to the private constructor, which wraps the optional field
 * and rejects a null list.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

/**
 * Type representing collection of display treatments.
 */
public class DisplayTreatments  {
    /**
     * - Java name: PROVENANCE.
     */
    public final Optional<Provenance> PROVENANCE;

    /**
     * - Java name: eligibleTreatments.
     */
    public final ImmutableList<Treatment> eligibleTreatments;

    /**
     * Reads the builder's fields once, so later changes to the builder do not change which values
     * this instance holds.
     */
    private DisplayTreatments(@Nonnull final Builder builder) {
        PROVENANCE = Optional.fromNullable(builder.PROVENANCE);
        // A null list throws NullPointerException with this message, so eligibleTreatments is
        // never null on a built instance.
        eligibleTreatments = Preconditions.checkNotNull(builder.eligibleTreatments, "Unexpected null field: eligibleTreatments");
    }

    @Override
    public boolean equals(final Object other){
        if (other == this) {
          return true;
        }
        if (!(other instanceof DisplayTreatments)) {
          return false;
        }
        final DisplayTreatments that = (DisplayTreatments) other;
        // Optional fields compare by presence and contents, so two instances with absent
        // provenance and equal lists are equal; hashCode uses the same two fields to stay
        // consistent with this.
        return Objects.equal(PROVENANCE, that.PROVENANCE)
                && Objects.equal(eligibleTreatments, that.eligibleTreatments);
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(PROVENANCE, eligibleTreatments);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("PROVENANCE", PROVENANCE)
                          .add("eligibleTreatments", eligibleTreatments)
                          .toString();
    }

    /**
     * Parser for this type.
     */
    public static class Parser extends JacksonJsonParserBase<DisplayTreatments> {
        private final ListParser<Treatment> mTreatmentListParser;
        private final Provenance.Parser mProvenanceParser;

        /**
         * Construct new parser using the given {@link ObjectMapper} instance.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
          super(objectMapper);
          // Each list element is parsed as a Treatment enum constant by EnumParser; the list
          // parser is built once per Parser and reused across calls.
          mTreatmentListParser = ListParser.newParser(EnumParser.newParser(Treatment.class));
          // The provenance parser shares this parser's ObjectMapper.
          mProvenanceParser = new Provenance.Parser(objectMapper);
        }

        /**
         * Parse representation of this type.
         *
         * @return Instance of this type parsed from the given node.
         * @throws JsonContractException notifies data contract violation of type specification for this mapping.
         *                               Might get thrown at parsing, constructing or assignment time.
         */
        @Nonnull
        @Override
        public DisplayTreatments parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("DisplayTreatments:ParseTree");
          try {
            return parseInternal(rootNode);
          } finally {
            // Ending the trace in finally pairs every beginTrace with an endTrace even when
            // parseInternal throws.
            serviceTypes.endTrace(traceId);
          }
        }

        /**
         * Parse representation of this type from {@link JsonParser}.
         *
         * @return Instance of this type parsed from {@link JsonParser}.
         * @throws JsonContractException notifies data contract violation of type specification for this mapping.
         *                               Might get thrown at parsing, constructing or assignment time.
         */
        @Nonnull
        @Override
        public DisplayTreatments parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
          final Object traceId = serviceTypes.beginTrace("DisplayTreatments:Parse");
          try {
            return parseInternal(jp);
          } finally {
            serviceTypes.endTrace(traceId);
          }
        }

        @Nonnull
        private DisplayTreatments parseInternal(@Nonnull final JsonNode rootNode)
            throws IOException, JsonContractException {
          // Rejects non-object input before any field is read.
          JsonParsingUtils.throwIfNotObject(rootNode, "DisplayTreatments");
          final Builder builder = new Builder();
          // Unrecognised keys match no case and are ignored; in tree form nothing has to be
          // skipped because each value is already a separate node.
          for (final Iterator<String> it = rootNode.fieldNames(); it.hasNext();) {
          final String key = it.next();
          final JsonNode nextValue = rootNode.get(key);
          try {
            switch(key) {
              case "PROVENANCE": {
                // A JSON null stores null, which the constructor turns into an absent Optional,
                // and the provenance parser is not called.
                builder.PROVENANCE =
                    nextValue.isNull() ? null : mProvenanceParser.parse(nextValue);
                break;
              }
              case "eligibleTreatments": {
                builder.eligibleTreatments =
                    nextValue.isNull() ? null : 
                    mTreatmentListParser.parse(nextValue);
                break;
              }
            }
          } catch (JsonContractException e) {
            // Logs the contract failure and keeps going, so one bad field leaves its builder slot
            // null instead of failing the whole object.
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing DisplayTreatments so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          // Checked after the loop because an absent key, an explicit null and a failed parse all
          // leave eligibleTreatments null at this point; for example {"PROVENANCE":null} reaches
          // here with a null list.
          JsonParsingUtils.checkNotNull(builder.eligibleTreatments, this, "eligibleTreatments");

          return builder.build();
        }  

        @Nonnull
        private DisplayTreatments parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
          final Builder builder = new Builder();
          // The stream must already sit on START_OBJECT; this method reads through the fields that
          // follow.
          JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

          // Runs until the token no longer lies inside the object, as judged by
          // JsonValidator.isInsideObject.
          for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
          if (token != JsonToken.FIELD_NAME) {
            continue;
          }

          final String key = jp.getCurrentName();
          // Moves from the field name to its value so the value parsers start on the value token.
          jp.nextToken();
          final JsonToken valueToken = jp.getCurrentToken();
          try {
            switch(key) {
              case "PROVENANCE": {
                builder.PROVENANCE =
                    valueToken == JsonToken.VALUE_NULL ? null : mProvenanceParser.parse(jp);
                break;
              }
              case "eligibleTreatments": {
                builder.eligibleTreatments =
                    valueToken == JsonToken.VALUE_NULL ? null : 
                    mTreatmentListParser.parse(jp);
                break;
              }
              default: {
                // For an unknown field holding an object or array this jumps to its closing token,
                // so the next nextToken lands on the following field; for a scalar it does
                // nothing.
                jp.skipChildren();
                break;
              }
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, key
              + " failed to parse when parsing DisplayTreatments so we may drop this from the response"
              + " (if field was required). Will try to continue parsing.");
          }
          }

          // Same required-list rule as the tree path; if a key appears twice in the stream, the
          // last value assigned is the one checked.
          JsonParsingUtils.checkNotNull(builder.eligibleTreatments, this, "eligibleTreatments");

          return builder.build();
        }
    }

    /**
     * Builder class for {@link DisplayTreatments}.
     */
    public static class Builder {
        /**
         * Public, mutable and unvalidated; nothing is checked until build.
         */
        public Provenance PROVENANCE;
        public ImmutableList<Treatment> eligibleTreatments;

        /**
         * Build instance of {@link DisplayTreatments} from builder.
         */
        public DisplayTreatments build() {
            // Each call makes a new instance from the builder's current fields and throws
            // NullPointerException if eligibleTreatments is still null.
            return new DisplayTreatments(this);
        }
    }
}
