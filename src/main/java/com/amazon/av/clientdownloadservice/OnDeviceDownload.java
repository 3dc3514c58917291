/*
 * Holds an immutable snapshot of one download on a device as nine optional values: five enums, a
 * watched flag, two long times and a title identifier. It also converts that snapshot to and from
 * JSON. Parser reads either a Jackson tree or a streaming parser, fills the mutable Builder key by
 * key, and build wraps every value with Optional.fromNullable, so a missing key and a JSON null
 * both give an absent field. A value that breaks its contract is reported through
 * ServiceTypesProxy while the rest of the object is still read. Generator writes back only the
 * present values in a fixed order, each through a converter that matches its type.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * <p>OnDeviceDownload.</p>
 */
public class OnDeviceDownload {

    /**
     * An enum indicating what application owns a given download
     */
    public final Optional<OwnerApplicationType> ownerApplication;


    /**
     * An enum indicating the current state of the download
     */
    public final Optional<DownloadState> downloadState;


    /**
     * An enum indicating what caused the download to be requested/retained
     */
    public final Optional<DownloadInitiation> downloadInitiation;


    /**
     * Signals whether the download has been watched
     */
    public final Optional<Boolean> watched;


    /**
     * Time at which the viewing of the title ended
     */
    public final Optional<Long> viewingEndTime;


    /**
     * An identifier for the title of the download
     */
    public final Optional<String> titleId;


    /**
     * Time of the last refresh
     */
    public final Optional<Long> lastRefreshTime;


    /**
     * The state of the title
     */
    public final Optional<TitleState> titleState;


    /**
     * The playback event of the title
     */
    public final Optional<PlaybackEvent> playbackEvent;


    /**
     * Each builder field is read once and wrapped; the instance keeps the builder's references, so
     * reassigning builder fields later does not change an already built download.
     */
    private OnDeviceDownload(final Builder builder)
    {

        this.ownerApplication = Optional.fromNullable(builder.ownerApplication);
        this.downloadState = Optional.fromNullable(builder.downloadState);
        this.downloadInitiation = Optional.fromNullable(builder.downloadInitiation);
        this.watched = Optional.fromNullable(builder.watched);
        this.viewingEndTime = Optional.fromNullable(builder.viewingEndTime);
        this.titleId = Optional.fromNullable(builder.titleId);
        this.lastRefreshTime = Optional.fromNullable(builder.lastRefreshTime);
        this.titleState = Optional.fromNullable(builder.titleState);
        this.playbackEvent = Optional.fromNullable(builder.playbackEvent);

    }

    /**
     * Fields use boxed types so that null can mean not set: a watched left null yields absent
     * rather than false, and a lastRefreshTime left null yields absent rather than zero.
     */
    public static class Builder
    {

        public OwnerApplicationType ownerApplication;
        public DownloadState downloadState;
        public DownloadInitiation downloadInitiation;
        public Boolean watched;
        public Long viewingEndTime;
        public String titleId;
        public Long lastRefreshTime;
        public TitleState titleState;
        public PlaybackEvent playbackEvent;


        /**
         * May be called repeatedly; each call wraps whatever the builder fields hold at that
         * moment.
         */
        public OnDeviceDownload build() {
            return new OnDeviceDownload(this);
        }

    }


    /**
     * Equality needs all nine Optionals to match by content, so a download with watched absent
     * differs from one with watched set to false.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OnDeviceDownload)) {
            return false;
        }
        final OnDeviceDownload other = (OnDeviceDownload)obj;
        return Objects.equal(this.ownerApplication, other.ownerApplication)
                               && Objects.equal(this.downloadState, other.downloadState)
                               && Objects.equal(this.downloadInitiation, other.downloadInitiation)
                               && Objects.equal(this.watched, other.watched)
                               && Objects.equal(this.viewingEndTime, other.viewingEndTime)
                               && Objects.equal(this.titleId, other.titleId)
                               && Objects.equal(this.lastRefreshTime, other.lastRefreshTime)
                               && Objects.equal(this.titleState, other.titleState)
                               && Objects.equal(this.playbackEvent, other.playbackEvent)
        ;

    }

    /**
     * Generates a hash code for this instance.
     *
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hashCode(
                ownerApplication,
                downloadState,
                downloadInitiation,
                watched,
                viewingEndTime,
                titleId,
                lastRefreshTime,
                titleState,
                playbackEvent
        );
    }

    /**
     * Prints every Optional as it stands, so absent fields appear in the text instead of being
     * dropped.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("ownerApplication", ownerApplication)
                .add("downloadState", downloadState)
                .add("downloadInitiation", downloadInitiation)
                .add("watched", watched)
                .add("viewingEndTime", viewingEndTime)
                .add("titleId", titleId)
                .add("lastRefreshTime", lastRefreshTime)
                .add("titleState", titleState)
                .add("playbackEvent", playbackEvent)
                .toString();
    }

    /**
     * The converters declared below are created by field initializers when a Parser is
     * constructed, so they are ready before the first parse call.
     */
    public static class Parser extends JacksonJsonParserBase<OnDeviceDownload> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * The trace opened here is closed in the finally block even when the tree parse throws.
         */
        @Override
        @Nonnull
        public OnDeviceDownload parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("OnDeviceDownload:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Same tracing around the streaming parse, under its own label so the two paths can be
         * told apart.
         */
        @Override
        @Nonnull
        public OnDeviceDownload parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("OnDeviceDownload:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private OnDeviceDownload parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs first, so a node that is not an object stops the parse before any builder field
            // is set.
            JsonParsingUtils.throwIfNotObject(node, "OnDeviceDownload");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode fieldValue;
            // The tree gives random access to its keys, so they are read in the node's order and
            // unknown keys need no skipping.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                fieldName = fieldNames.next();
                fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "ownerApplication":
                            // The five enum fields are each read by an EnumParser made for their
                            // own enum class; if one rejects a value by throwing
                            // JsonContractException, the catch below leaves that field unset.
                            builder.ownerApplication = (fieldValue.isNull() ? null : mownerApplicationTypeParser.parse(fieldValue));
                            break;
                        case "downloadState":
                            // A JSON null is stored as null, which build turns into absent, the
                            // same as a missing downloadState key.
                            builder.downloadState = (fieldValue.isNull() ? null : mdownloadStateParser.parse(fieldValue));
                            break;
                        case "downloadInitiation":
                            builder.downloadInitiation = (fieldValue.isNull() ? null : mdownloadInitiationParser.parse(fieldValue));
                            break;
                        case "watched":
                            // watched is read by the boolean parser and stays a boxed Boolean so
                            // that not set is distinct from false.
                            builder.watched = (fieldValue.isNull() ? null : mboolTypeParser.parse(fieldValue));
                            break;
                        case "viewingEndTime":
                            // viewingEndTime and lastRefreshTime share one long parser; for
                            // {"viewingEndTime":123} the builder receives Long 123 and
                            // lastRefreshTime stays absent.
                            builder.viewingEndTime = (fieldValue.isNull() ? null : mlongTypeParser.parse(fieldValue));
                            break;
                        case "titleId":
                            // titleId goes through the plain string parser, like any other text
                            // value.
                            builder.titleId = (fieldValue.isNull() ? null : mtitleIdentifierTypeParser.parse(fieldValue));
                            break;
                        case "lastRefreshTime":
                            builder.lastRefreshTime = (fieldValue.isNull() ? null : mlongTypeParser.parse(fieldValue));
                            break;
                        case "titleState":
                            builder.titleState = (fieldValue.isNull() ? null : mtitleStateParser.parse(fieldValue));
                            break;
                        case "playbackEvent":
                            builder.playbackEvent = (fieldValue.isNull() ? null : mplaybackEventParser.parse(fieldValue));
                            break;
                        default:
                            // Unknown keys are ignored so that extra keys do not fail the parse.
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, so one bad field is logged and dropped
                    // while the loop continues; an IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing OnDeviceDownload so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private OnDeviceDownload parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The streaming parser must already be on the object's opening token; this compares
            // the current token against START_OBJECT before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // Each pass reads one token, and the loop stops as soon as isInsideObject rejects
                // it.
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // only field names start a value to read
                if (token != JsonToken.FIELD_NAME) {
                    // Any token other than a field name is passed over here, so only a field name
                    // leads to reading a value.
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so each value parser below starts on
                // the value's first token.
                parser.nextToken();
                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    // A key that appears twice is assigned twice, and the later value wins.
                    switch (fieldName) {
                        case "ownerApplication":
                            builder.ownerApplication = (fieldValueToken == JsonToken.VALUE_NULL ? null : mownerApplicationTypeParser.parse(parser));
                            break;
                        case "downloadState":
                            builder.downloadState = (fieldValueToken == JsonToken.VALUE_NULL ? null : mdownloadStateParser.parse(parser));
                            break;
                        case "downloadInitiation":
                            builder.downloadInitiation = (fieldValueToken == JsonToken.VALUE_NULL ? null : mdownloadInitiationParser.parse(parser));
                            break;
                        case "watched":
                            // For {"watched":true,"downloadState":null,"notes":[1,2]}, watched
                            // becomes true, downloadState stays absent because its token is
                            // VALUE_NULL, and notes reaches the default branch.
                            builder.watched = (fieldValueToken == JsonToken.VALUE_NULL ? null : mboolTypeParser.parse(parser));
                            break;
                        case "viewingEndTime":
                            builder.viewingEndTime = (fieldValueToken == JsonToken.VALUE_NULL ? null : mlongTypeParser.parse(parser));
                            break;
                        case "titleId":
                            builder.titleId = (fieldValueToken == JsonToken.VALUE_NULL ? null : mtitleIdentifierTypeParser.parse(parser));
                            break;
                        case "lastRefreshTime":
                            builder.lastRefreshTime = (fieldValueToken == JsonToken.VALUE_NULL ? null : mlongTypeParser.parse(parser));
                            break;
                        case "titleState":
                            builder.titleState = (fieldValueToken == JsonToken.VALUE_NULL ? null : mtitleStateParser.parse(parser));
                            break;
                        case "playbackEvent":
                            builder.playbackEvent = (fieldValueToken == JsonToken.VALUE_NULL ? null : mplaybackEventParser.parse(parser));
                            break;
                        default:
                            // skipChildren passes over a whole nested array or object of an
                            // unknown key and does nothing for a scalar; without it, the [1,2] of
                            // notes would be read as tokens of this object on the next pass.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // The field that failed keeps its previous builder value, null unless a
                    // duplicate key set it earlier, and parsing goes on with the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing OnDeviceDownload so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Title state enum parser. Used internally.
         */
        private final EnumParser<TitleState> mtitleStateParser = EnumParser.newParser(TitleState.class);
        
        /**
         * Playback event enum parser. Used internally.
         */
        private final EnumParser<PlaybackEvent> mplaybackEventParser = EnumParser.newParser(PlaybackEvent.class);
        
        /**
         * Boolean parser. Used internally.
         */
        private final SimpleParsers.BooleanParser mboolTypeParser = SimpleParsers.BooleanParser.INSTANCE;
                
        /**
         * Owner application enum parser. Used internally.
         */
        private final EnumParser<OwnerApplicationType> mownerApplicationTypeParser = EnumParser.newParser(OwnerApplicationType.class);
        
        /**
         * Long parser. Used internally.
         */
        private final SimpleParsers.LongParser mlongTypeParser = SimpleParsers.LongParser.INSTANCE;
                
        /**
         * Title identifier parser. Used internally.
         */
        private final SimpleParsers.StringParser mtitleIdentifierTypeParser = SimpleParsers.StringParser.INSTANCE;
                
        /**
         * Download initiation enum parser. Used internally.
         */
        private final EnumParser<DownloadInitiation> mdownloadInitiationParser = EnumParser.newParser(DownloadInitiation.class);
        
        /**
         * Download state enum parser. Used internally.
         */
        private final EnumParser<DownloadState> mdownloadStateParser = EnumParser.newParser(DownloadState.class);
            
    }

    /**
     * generate adds the enclosing braces around writeFields, producing one JSON object per
     * download.
     */
    public static class Generator implements JacksonJsonGenerator<OnDeviceDownload> {

        @Override
        public void generate(final OnDeviceDownload type, final JsonGenerator jgen) throws IOException {
            // Braces are written here and not in writeFields, which lets writeFields be reused
            // inside an object that a caller has already started.
            jgen.writeStartObject();
            writeFields(type, jgen);
            jgen.writeEndObject();
        }

        /**
         * Writes only present fields, in declaration order from ownerApplication to playbackEvent;
         * absent fields are left out rather than written as null, so a download parsed from
         * {"watched":true,"downloadState":null} comes back as {"watched":true}.
         */
        public void writeFields(final OnDeviceDownload type, final JsonGenerator jgen) throws IOException {

            if (type.ownerApplication.isPresent()) {
                jgen.writeFieldName("ownerApplication");
                // Each enum field is written by an EnumGenerator made for its own enum class,
                // mirroring the parser side.
                mownerApplicationTypeGenerator.generate(type.ownerApplication.get(), jgen);
            }
            if (type.downloadState.isPresent()) {
                jgen.writeFieldName("downloadState");
                mdownloadStateGenerator.generate(type.downloadState.get(), jgen);
            }
            if (type.downloadInitiation.isPresent()) {
                jgen.writeFieldName("downloadInitiation");
                mdownloadInitiationGenerator.generate(type.downloadInitiation.get(), jgen);
            }
            if (type.watched.isPresent()) {
                jgen.writeFieldName("watched");
                // watched is written as a JSON boolean.
                mboolTypeGenerator.generate(type.watched.get(), jgen);
            }
            if (type.viewingEndTime.isPresent()) {
                jgen.writeFieldName("viewingEndTime");
                // viewingEndTime and lastRefreshTime share one long generator, so Long 123 is
                // written as the number 123.
                mlongTypeGenerator.generate(type.viewingEndTime.get(), jgen);
            }
            if (type.titleId.isPresent()) {
                jgen.writeFieldName("titleId");
                // titleId is written through the plain string generator.
                mtitleIdentifierTypeGenerator.generate(type.titleId.get(), jgen);
            }
            if (type.lastRefreshTime.isPresent()) {
                jgen.writeFieldName("lastRefreshTime");
                mlongTypeGenerator.generate(type.lastRefreshTime.get(), jgen);
            }
            if (type.titleState.isPresent()) {
                jgen.writeFieldName("titleState");
                mtitleStateGenerator.generate(type.titleState.get(), jgen);
            }
            if (type.playbackEvent.isPresent()) {
                jgen.writeFieldName("playbackEvent");
                mplaybackEventGenerator.generate(type.playbackEvent.get(), jgen);
            }
        }

        /**
         * Title state enum generator. Used internally.
         */
        private final EnumGenerator<TitleState> mtitleStateGenerator = EnumGenerator.newGenerator(TitleState.class);
        
        /**
         * Playback event enum generator. Used internally.
         */
        private final EnumGenerator<PlaybackEvent> mplaybackEventGenerator = EnumGenerator.newGenerator(PlaybackEvent.class);
        
        /**
         * Boolean generator. Used internally.
         */
        private final SimpleGenerators.BooleanGenerator mboolTypeGenerator = SimpleGenerators.BooleanGenerator.INSTANCE;
                
        /**
         * Owner application enum generator. Used internally.
         */
        private final EnumGenerator<OwnerApplicationType> mownerApplicationTypeGenerator = EnumGenerator.newGenerator(OwnerApplicationType.class);
        
        /**
         * Long generator. Used internally.
         */
        private final SimpleGenerators.LongGenerator mlongTypeGenerator = SimpleGenerators.LongGenerator.INSTANCE;
                
        /**
         * Title identifier generator. Used internally.
         */
        private final SimpleGenerators.StringGenerator mtitleIdentifierTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;
                
        /**
         * Download initiation enum generator. Used internally.
         */
        private final EnumGenerator<DownloadInitiation> mdownloadInitiationGenerator = EnumGenerator.newGenerator(DownloadInitiation.class);
        
        /**
         * Download state enum generator. Used internally.
         */
        private final EnumGenerator<DownloadState> mdownloadStateGenerator = EnumGenerator.newGenerator(DownloadState.class);
            
    }

}
