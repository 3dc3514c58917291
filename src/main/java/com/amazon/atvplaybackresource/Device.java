/*
 * Holds a device description as an immutable value and reads it from JSON. Device.Builder collects
 * raw, nullable values, and build() hands them to the private constructor. The constructor wraps
 * the optional values in Guava Optional and rejects null for the five required strings: dsn,
 * amazonDeviceId, deviceTypeId, rawDeviceId and firmware. Device.Parser fills a Builder from
 * either a Jackson tree node or a streaming JsonParser, dispatching each field name through a
 * switch on its hash code and logging and skipping any field whose value fails to parse. It then
 * checks the required fields and builds the result. Both parse entry points run inside a trace
 * opened and closed through ServiceTypesProxy.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackdevice.types.DRMKeyScheme;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Every field is public and final, so an instance cannot change after build(). Optional values are
 * absent when the builder held null, while the five plain String fields are kept non-null by the
 * constructor. equals, hashCode and toString all cover the same 34 fields, so a new field has to
 * be added to the Builder, the constructor, those three methods and both parse switches.
 */
public class Device {

    /**
     * Optional-typed fields are never null themselves; fromNullable in the constructor turns a
     * missing or JSON-null value into Optional.absent().
     */
    public final Optional<String> deviceModel;
    public final Optional<Boolean> supportsEmbeddedTrickplayForVod;
    public final Optional<String> deviceApplicationName;
    public final Optional<Integer> displayWidth;
    public final Optional<Boolean> disableDisplayBasedVending;
    /**
     * One of the five required fields, held as a plain String; no Device can exist with it null
     * because the constructor throws first.
     */
    public final String dsn;
    public final String amazonDeviceId;
    public final Optional<Boolean> daiSupportsEmbeddedTrickplay;
    public final Optional<String> userAgent;
    public final Optional<String> playerType;
    /**
     * String-to-String map filled by the shared map parser; as an ImmutableMap, the instance
     * shared with the Builder cannot be altered afterwards through either reference.
     */
    public final Optional<ImmutableMap<String, String>> weblabTreatments;
    public final Optional<String> operatingSystemVersion;
    public final Optional<String> authStatus;
    public final Optional<String> manufacturer;
    public final String deviceTypeId;
    public final Optional<String> version;
    public final Optional<String> operatingSystemName;
    public final Optional<String> appBundleId;
    public final Optional<String> clientId;
    public final Optional<String> deviceChipset;
    public final Optional<Boolean> supportsVariableAspectRatio;
    public final Optional<String> preprocessed;
    public final Optional<String> playerVersion;
    /**
     * Nested object read by its own DeviceCapabilitiesOverrides.Parser, which is built with the
     * same ObjectMapper as this class's parser.
     */
    public final Optional<DeviceCapabilitiesOverrides> deviceCapabilitiesOverrides;
    public final Optional<Boolean> supportsEmbeddedTrickplay;
    public final Optional<String> sitePageUrl;
    /**
     * Enum value read through an EnumParser bound to DRMKeyScheme.
     */
    public final Optional<DRMKeyScheme> supportedDRMKeyScheme;
    public final Optional<String> appStoreUrl;
    public final Optional<ImmutableMap<String, String>> playerAttributes;
    public final Optional<String> softwareVersion;
    public final Optional<Boolean> supportsEmbeddedTimedTextForVod;
    public final String rawDeviceId;
    public final String firmware;
    public final Optional<Integer> displayHeight;

    /**
     * Reachable only through Builder.build(). Each builder field is read once: optional ones are
     * wrapped, and required ones go through Preconditions.checkNotNull, which throws
     * NullPointerException naming the field. For example, a builder with dsn left null fails with
     * "Unexpected null field: dsn".
     */
    private Device(Builder builder) {
        this.deviceModel = Optional.fromNullable(builder.deviceModel);
        this.supportsEmbeddedTrickplayForVod = Optional.fromNullable(builder.supportsEmbeddedTrickplayForVod);
        this.deviceApplicationName = Optional.fromNullable(builder.deviceApplicationName);
        this.displayWidth = Optional.fromNullable(builder.displayWidth);
        this.disableDisplayBasedVending = Optional.fromNullable(builder.disableDisplayBasedVending);
        // The required checks run in declaration order (dsn, amazonDeviceId, deviceTypeId,
        // rawDeviceId, firmware). When several are null, the exception names the first one
        // reached: dsn if all five are null.
        this.dsn = Preconditions.checkNotNull(builder.dsn, "Unexpected null field: dsn");
        this.amazonDeviceId = Preconditions.checkNotNull(builder.amazonDeviceId, "Unexpected null field: amazonDeviceId");
        this.daiSupportsEmbeddedTrickplay = Optional.fromNullable(builder.daiSupportsEmbeddedTrickplay);
        this.userAgent = Optional.fromNullable(builder.userAgent);
        this.playerType = Optional.fromNullable(builder.playerType);
        this.weblabTreatments = Optional.fromNullable(builder.weblabTreatments);
        this.operatingSystemVersion = Optional.fromNullable(builder.operatingSystemVersion);
        this.authStatus = Optional.fromNullable(builder.authStatus);
        this.manufacturer = Optional.fromNullable(builder.manufacturer);
        this.deviceTypeId = Preconditions.checkNotNull(builder.deviceTypeId, "Unexpected null field: deviceTypeId");
        this.version = Optional.fromNullable(builder.version);
        this.operatingSystemName = Optional.fromNullable(builder.operatingSystemName);
        this.appBundleId = Optional.fromNullable(builder.appBundleId);
        this.clientId = Optional.fromNullable(builder.clientId);
        this.deviceChipset = Optional.fromNullable(builder.deviceChipset);
        this.supportsVariableAspectRatio = Optional.fromNullable(builder.supportsVariableAspectRatio);
        this.preprocessed = Optional.fromNullable(builder.preprocessed);
        this.playerVersion = Optional.fromNullable(builder.playerVersion);
        this.deviceCapabilitiesOverrides = Optional.fromNullable(builder.deviceCapabilitiesOverrides);
        this.supportsEmbeddedTrickplay = Optional.fromNullable(builder.supportsEmbeddedTrickplay);
        this.sitePageUrl = Optional.fromNullable(builder.sitePageUrl);
        this.supportedDRMKeyScheme = Optional.fromNullable(builder.supportedDRMKeyScheme);
        this.appStoreUrl = Optional.fromNullable(builder.appStoreUrl);
        this.playerAttributes = Optional.fromNullable(builder.playerAttributes);
        this.softwareVersion = Optional.fromNullable(builder.softwareVersion);
        this.supportsEmbeddedTimedTextForVod = Optional.fromNullable(builder.supportsEmbeddedTimedTextForVod);
        this.rawDeviceId = Preconditions.checkNotNull(builder.rawDeviceId, "Unexpected null field: rawDeviceId");
        this.firmware = Preconditions.checkNotNull(builder.firmware, "Unexpected null field: firmware");
        this.displayHeight = Optional.fromNullable(builder.displayHeight);
    }

    /**
     * Mutable, unvalidated staging area whose fields are public, may be set in any order and may
     * be left null. Nothing is checked until build(), so a builder can be reused, and each build()
     * call yields a new Device reflecting the fields at that moment.
     */
    public static class Builder {
        public String deviceModel;
        public Boolean supportsEmbeddedTrickplayForVod;
        public String deviceApplicationName;
        public Integer displayWidth;
        public Boolean disableDisplayBasedVending;
        /**
         * Must be non-null by the time build() runs, like amazonDeviceId, deviceTypeId,
         * rawDeviceId and firmware; every other builder field may stay null.
         */
        public String dsn;
        public String amazonDeviceId;
        public Boolean daiSupportsEmbeddedTrickplay;
        public String userAgent;
        public String playerType;
        /**
         * Stored as an ImmutableMap, so the Device can hold the same map object without later
         * builder changes reaching it; reassigning this field after build() does not affect an
         * existing Device.
         */
        public ImmutableMap<String, String> weblabTreatments;
        public String operatingSystemVersion;
        public String authStatus;
        public String manufacturer;
        public String deviceTypeId;
        public String version;
        public String operatingSystemName;
        public String appBundleId;
        public String clientId;
        public String deviceChipset;
        public Boolean supportsVariableAspectRatio;
        public String preprocessed;
        public String playerVersion;
        public DeviceCapabilitiesOverrides deviceCapabilitiesOverrides;
        public Boolean supportsEmbeddedTrickplay;
        public String sitePageUrl;
        public DRMKeyScheme supportedDRMKeyScheme;
        public String appStoreUrl;
        public ImmutableMap<String, String> playerAttributes;
        public String softwareVersion;
        public Boolean supportsEmbeddedTimedTextForVod;
        public String rawDeviceId;
        public String firmware;
        public Integer displayHeight;

        /**
         * All validation is left to the constructor, so this throws NullPointerException when any
         * of the five required fields is null.
         */
        public Device build() {
            return new Device(this);
        }
    }

    /**
     * Value equality across all 34 fields. Optional fields compare by their contents, so two
     * absent values are equal, and Optional.of(1) equals another Optional.of(1).
     */
    @Override
    public boolean equals(final Object obj) {
        // The identity shortcut avoids comparing every field when both references point to the
        // same object.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Device)) {
            return false;
        }
        // instanceof has already admitted any Device or subclass instance, so this cast cannot
        // fail.
        final Device other = (Device)obj;
        // Thanks to &&, comparison stops at the first unequal field; the order of the terms
        // affects only how soon a mismatch is found, not the result.
        return Objects.equal(deviceModel, other.deviceModel)
                && Objects.equal(supportsEmbeddedTrickplayForVod, other.supportsEmbeddedTrickplayForVod)
                && Objects.equal(deviceApplicationName, other.deviceApplicationName)
                && Objects.equal(displayWidth, other.displayWidth)
                && Objects.equal(disableDisplayBasedVending, other.disableDisplayBasedVending)
                && Objects.equal(dsn, other.dsn)
                && Objects.equal(amazonDeviceId, other.amazonDeviceId)
                && Objects.equal(daiSupportsEmbeddedTrickplay, other.daiSupportsEmbeddedTrickplay)
                && Objects.equal(userAgent, other.userAgent)
                && Objects.equal(playerType, other.playerType)
                && Objects.equal(weblabTreatments, other.weblabTreatments)
                && Objects.equal(operatingSystemVersion, other.operatingSystemVersion)
                && Objects.equal(authStatus, other.authStatus)
                && Objects.equal(manufacturer, other.manufacturer)
                && Objects.equal(deviceTypeId, other.deviceTypeId)
                && Objects.equal(version, other.version)
                && Objects.equal(operatingSystemName, other.operatingSystemName)
                && Objects.equal(appBundleId, other.appBundleId)
                && Objects.equal(clientId, other.clientId)
                && Objects.equal(deviceChipset, other.deviceChipset)
                && Objects.equal(supportsVariableAspectRatio, other.supportsVariableAspectRatio)
                && Objects.equal(preprocessed, other.preprocessed)
                && Objects.equal(playerVersion, other.playerVersion)
                && Objects.equal(deviceCapabilitiesOverrides, other.deviceCapabilitiesOverrides)
                && Objects.equal(supportsEmbeddedTrickplay, other.supportsEmbeddedTrickplay)
                && Objects.equal(sitePageUrl, other.sitePageUrl)
                && Objects.equal(supportedDRMKeyScheme, other.supportedDRMKeyScheme)
                && Objects.equal(appStoreUrl, other.appStoreUrl)
                && Objects.equal(playerAttributes, other.playerAttributes)
                && Objects.equal(softwareVersion, other.softwareVersion)
                && Objects.equal(supportsEmbeddedTimedTextForVod, other.supportsEmbeddedTimedTextForVod)
                && Objects.equal(rawDeviceId, other.rawDeviceId)
                && Objects.equal(firmware, other.firmware)
                && Objects.equal(displayHeight, other.displayHeight);
    }

    /**
     * Hashes exactly the fields compared in equals, which keeps equal objects hashing equally; a
     * field added to one list must be added to the other.
     */
    @Override
    public int hashCode() {
        // Objects.hashCode hashes the argument array in order, so reordering the arguments changes
        // the value but not its agreement with equals.
        return Objects.hashCode(deviceModel,
                                supportsEmbeddedTrickplayForVod,
                                deviceApplicationName,
                                displayWidth,
                                disableDisplayBasedVending,
                                dsn,
                                amazonDeviceId,
                                daiSupportsEmbeddedTrickplay,
                                userAgent,
                                playerType,
                                weblabTreatments,
                                operatingSystemVersion,
                                authStatus,
                                manufacturer,
                                deviceTypeId,
                                version,
                                operatingSystemName,
                                appBundleId,
                                clientId,
                                deviceChipset,
                                supportsVariableAspectRatio,
                                preprocessed,
                                playerVersion,
                                deviceCapabilitiesOverrides,
                                supportsEmbeddedTrickplay,
                                sitePageUrl,
                                supportedDRMKeyScheme,
                                appStoreUrl,
                                playerAttributes,
                                softwareVersion,
                                supportsEmbeddedTimedTextForVod,
                                rawDeviceId,
                                firmware,
                                displayHeight);
    }

    /**
     * Lists every field by name. Optional fields print in Optional's own form, such as
     * Optional.of(...) or Optional.absent(), and the required identifiers such as dsn and
     * amazonDeviceId appear in full in the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceModel", deviceModel)
                .add("supportsEmbeddedTrickplayForVod", supportsEmbeddedTrickplayForVod)
                .add("deviceApplicationName", deviceApplicationName)
                .add("displayWidth", displayWidth)
                .add("disableDisplayBasedVending", disableDisplayBasedVending)
                .add("dsn", dsn)
                .add("amazonDeviceId", amazonDeviceId)
                .add("daiSupportsEmbeddedTrickplay", daiSupportsEmbeddedTrickplay)
                .add("userAgent", userAgent)
                .add("playerType", playerType)
                .add("weblabTreatments", weblabTreatments)
                .add("operatingSystemVersion", operatingSystemVersion)
                .add("authStatus", authStatus)
                .add("manufacturer", manufacturer)
                .add("deviceTypeId", deviceTypeId)
                .add("version", version)
                .add("operatingSystemName", operatingSystemName)
                .add("appBundleId", appBundleId)
                .add("clientId", clientId)
                .add("deviceChipset", deviceChipset)
                .add("supportsVariableAspectRatio", supportsVariableAspectRatio)
                .add("preprocessed", preprocessed)
                .add("playerVersion", playerVersion)
                .add("deviceCapabilitiesOverrides", deviceCapabilitiesOverrides)
                .add("supportsEmbeddedTrickplay", supportsEmbeddedTrickplay)
                .add("sitePageUrl", sitePageUrl)
                .add("supportedDRMKeyScheme", supportedDRMKeyScheme)
                .add("appStoreUrl", appStoreUrl)
                .add("playerAttributes", playerAttributes)
                .add("softwareVersion", softwareVersion)
                .add("supportsEmbeddedTimedTextForVod", supportsEmbeddedTimedTextForVod)
                .add("rawDeviceId", rawDeviceId)
                .add("firmware", firmware)
                .add("displayHeight", displayHeight)
                .toString();
    }

    /**
     * Turns JSON into a Device either from an already parsed JsonNode tree or from a streaming
     * JsonParser. Both paths share the same field set, the same per-type value parsers and the
     * same required-field checks. They differ in how values are consumed and how unknown fields
     * are passed over.
     */
    public static class Parser extends JacksonJsonParserBase<Device> {

        /**
         * Child parser for the nested overrides object; it is created per Parser instance because
         * it needs the ObjectMapper.
         */
        private final DeviceCapabilitiesOverrides.Parser mDeviceCapabilitiesOverridesParser;
        /**
         * The boolean, integer and string parsers are the shared INSTANCE singletons, reused by
         * every field of that type in both parse paths.
         */
        private final SimpleParsers.BooleanParser mbooleanTargetParser;
        private final SimpleParsers.IntegerParser mintegerTargetParser;
        /**
         * Reads a JSON object whose keys and values are both strings; used for weblabTreatments
         * and playerAttributes.
         */
        private final MapParser<String, String> mstringMapParser;
        private final SimpleParsers.StringParser mstringTargetParser;
        /**
         * Maps JSON values onto DRMKeyScheme constants for the supportedDRMKeyScheme field.
         */
        private final EnumParser<DRMKeyScheme> mDRMKeySchemeParser;

        /**
         * The mapper goes to the base class and to the nested overrides parser; the remaining
         * value parsers need no mapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mDeviceCapabilitiesOverridesParser = new DeviceCapabilitiesOverrides.Parser(mapper);
            mbooleanTargetParser = SimpleParsers.BooleanParser.INSTANCE;
            mintegerTargetParser = SimpleParsers.IntegerParser.INSTANCE;
            // The same string parser handles keys and values, so both sides of each map entry are
            // read as strings.
            mstringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
            mDRMKeySchemeParser = EnumParser.newParser(DRMKeyScheme.class);
        }

        /**
         * Tree entry point: opens a trace named Device:ParseTree, delegates to the JsonNode
         * overload of parseInternal, and closes the trace in finally so the trace ends even when
         * parsing throws.
         */
        @Override
        @Nonnull
        public Device parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The proxy is fetched once here, and the handle returned by beginTrace is the one
            // that must be passed to endTrace.
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = stProxy.beginTrace("Device:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stProxy.endTrace(traceHandle);
            }
        }

        /**
         * Streaming entry point with the same trace pattern under the name Device:Parse. The
         * parser must already sit on the START_OBJECT token of the device object, because
         * parseInternal checks the current token before advancing.
         */
        @Override
        @Nonnull
        public Device parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = stProxy.beginTrace("Device:Parse");
            try {
                // Any IOException, JsonParseException or JsonContractException from the streaming
                // path propagates to the caller after the finally block has closed the trace.
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(traceHandle);
            }
        }

        /**
         * Walks every field of the object node into a fresh Builder. Unknown names are ignored, a
         * JSON null sets the builder field to null, and a value that fails with
         * JsonContractException is logged and left unset, so the remaining fields are still
         * parsed. The required fields are checked only after every field has been seen.
         */
        @Nonnull
        private Device parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects arrays, scalars and anything else that is not an object before any field is
            // read.
            JsonParsingUtils.throwIfNotObject(node, "Device");
            Builder builder = new Builder();

            // An object node holds each name only once, so on this path every builder field is
            // assigned at most once.
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                // Fetched by name for each field; the value node may be a JSON null, which is
                // tested before any value parser runs.
                JsonNode currentNode = node.get(fieldName);
                try {
                    // Switching on String.hashCode picks the candidate field with one int
                    // comparison, and each case then confirms with equals because different names
                    // can share a hash. For example, "dsn" hashes to 100*31*31 + 115*31 + 110 =
                    // 99775, the first case label. A name whose hash matches but whose text
                    // differs is ignored, as is any name reaching default.
                    switch (fieldName.hashCode()) {
                        case 99775:
                            if (fieldName.equals("dsn")) {
                                // isNull() is tested first so a JSON null becomes a null builder
                                // field instead of going to the string parser; for dsn this null
                                // is then caught by the required check after the loop.
                                builder.dsn = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            // Same hash, different name: the field is unknown to Device and
                            // dropped without error.
                            continue;
                        case 351608024:
                            if (fieldName.equals("version")) {
                                builder.version = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 1607552548:
                            if (fieldName.equals("displayWidth")) {
                                // Integer fields go through the shared integer parser; if it
                                // throws JsonContractException, the catch below logs it and
                                // displayWidth stays null.
                                builder.displayWidth = currentNode.isNull() ? null: mintegerTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 596691544:
                            if (fieldName.equals("supportsEmbeddedTimedTextForVod")) {
                                // Boolean flags share one parser; a JSON null leaves the flag
                                // null, which the constructor turns into an absent Optional rather
                                // than false.
                                builder.supportsEmbeddedTimedTextForVod = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -330806963:
                            if (fieldName.equals("daiSupportsEmbeddedTrickplay")) {
                                builder.daiSupportsEmbeddedTrickplay = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -1829910001:
                            if (fieldName.equals("appStoreUrl")) {
                                builder.appStoreUrl = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -555337285:
                            if (fieldName.equals("firmware")) {
                                builder.firmware = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -1290384713:
                            if (fieldName.equals("playerVersion")) {
                                builder.playerVersion = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -1559661965:
                            if (fieldName.equals("deviceModel")) {
                                builder.deviceModel = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 575001043:
                            // The enum parser reads the value; if it throws JsonContractException,
                            // the field is logged by the catch below and stays null.
                            if (fieldName.equals("supportedDRMKeyScheme")) {
                                builder.supportedDRMKeyScheme =
                                        currentNode.isNull() ? null : mDRMKeySchemeParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 311430650:
                            if (fieldName.equals("userAgent")) {
                                builder.userAgent = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 259153497:
                            if (fieldName.equals("rawDeviceId")) {
                                builder.rawDeviceId = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 1929901849:
                            if (fieldName.equals("sitePageUrl")) {
                                builder.sitePageUrl = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case -894884885:
                            if (fieldName.equals("deviceTypeId")) {
                                builder.deviceTypeId = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case -1493016997:
                            // The whole nested node is handed to the overrides parser, which
                            // parses and validates that subtree itself.
                            if (fieldName.equals("deviceCapabilitiesOverrides")) {
                                builder.deviceCapabilitiesOverrides =
                                        currentNode.isNull() ? null : mDeviceCapabilitiesOverridesParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case -1969347631:
                            if (fieldName.equals("manufacturer")) {
                                builder.manufacturer = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 303003953:
                            if (fieldName.equals("softwareVersion")) {
                                builder.softwareVersion = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case -1766134808:
                            if (fieldName.equals("operatingSystemVersion")) {
                                builder.operatingSystemVersion = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case -380170187:
                            if (fieldName.equals("amazonDeviceId")) {
                                builder.amazonDeviceId = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -817448168:
                            // Map-valued fields share one MapParser, and the resulting
                            // ImmutableMap is stored directly on the builder.
                            if (fieldName.equals("playerAttributes")) {
                                builder.playerAttributes = currentNode.isNull() ? null: mstringMapParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 1994243002:
                            if (fieldName.equals("authStatus")) {
                                builder.authStatus = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -1982154812:
                            if (fieldName.equals("disableDisplayBasedVending")) {
                                builder.disableDisplayBasedVending = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -698750949:
                            if (fieldName.equals("supportsEmbeddedTrickplayForVod")) {
                                builder.supportsEmbeddedTrickplayForVod = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -2138473335:
                            if (fieldName.equals("displayHeight")) {
                                builder.displayHeight = currentNode.isNull() ? null: mintegerTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 908408390:
                            if (fieldName.equals("clientId")) {
                                builder.clientId = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 1701719749:
                            if (fieldName.equals("deviceApplicationName")) {
                                builder.deviceApplicationName = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -372113056:
                            if (fieldName.equals("deviceChipset")) {
                                builder.deviceChipset = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -422537351:
                            if (fieldName.equals("supportsEmbeddedTrickplay")) {
                                builder.supportsEmbeddedTrickplay = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 1345357204:
                            if (fieldName.equals("weblabTreatments")) {
                                builder.weblabTreatments = currentNode.isNull() ? null: mstringMapParser.parse(currentNode);
                                continue;
                            }
                            continue;
                        case 2095859131:
                            if (fieldName.equals("playerType")) {
                                builder.playerType = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -546746754:
                            if (fieldName.equals("appBundleId")) {
                                builder.appBundleId = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 1451592019:
                            if (fieldName.equals("supportsVariableAspectRatio")) {
                                builder.supportsVariableAspectRatio = currentNode.isNull() ? null: mbooleanTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case -884416501:
                            if (fieldName.equals("preprocessed")) {
                                builder.preprocessed = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        case 2122745211:
                            if (fieldName.equals("operatingSystemName")) {
                                builder.operatingSystemName = currentNode.isNull() ? null: mstringTargetParser.parse(currentNode);;
                                continue;
                            }
                            continue;
                        // Names with no matching hash are ignored. No skipping is needed here,
                        // because a tree node is not consumed the way a stream is.
                        default:
                            continue;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught per field; IOException and other
                    // exceptions leave the loop and propagate through the trace's finally block.
                    // The failed field stays null on this path, so a required field that fails
                    // here is then caught by the checks below.
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(e, fieldName + " failed to parse when parsing Device so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }
            // Because these checks run after the loop, required fields may appear anywhere in the
            // object. A required field that was absent, JSON null or failed to parse is reported
            // here through JsonParsingUtils, which receives this parser and the field name.
            JsonParsingUtils.checkNotNull(builder.dsn, this, "dsn");
            JsonParsingUtils.checkNotNull(builder.amazonDeviceId, this, "amazonDeviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(builder.rawDeviceId, this, "rawDeviceId");
            JsonParsingUtils.checkNotNull(builder.firmware, this, "firmware");
            // build() wraps the optional fields in Optional and repeats the non-null checks for
            // the five required fields.
            return builder.build();
        }

        /**
         * Streaming counterpart that reads tokens from the device object's START_OBJECT onward and
         * fills a Builder the same way as the tree path. Here each value parser reads its value
         * from the stream, unknown fields are skipped with skipChildren, and a repeated field name
         * overwrites the earlier value because the last assignment wins.
         */
        @Nonnull
        private Device parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller has positioned the parser on START_OBJECT. JsonValidator
            // reports a mismatch, for example when the parser was never advanced and its current
            // token is null.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass advances one token, and the loop continues while
            // JsonValidator.isInsideObject accepts that token.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only a field name starts a dispatch; any other token reaching here is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value so that currentToken and the value parsers both see
                // the value rather than the name.
                parser.nextToken();
                // Captured once for the VALUE_NULL tests below. A null value is a single token, so
                // setting the field to null and continuing leaves nothing to skip.
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    // Same hash-then-equals dispatch as the tree path. A known field ends with
                    // continue and relies on its value parser to consume the value, while an
                    // unmatched name breaks out of the switch to reach skipChildren.
                    switch (fieldName.hashCode()) {
                        case 99775:
                            if (fieldName.equals("dsn")) {
                                // With a duplicate "dsn" key, the later occurrence replaces the
                                // earlier one, including a later null replacing an earlier string.
                                builder.dsn = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            // The hash matched but the name did not, so the field is treated as
                            // unknown and break leads to skipChildren rather than continue.
                            break;
                        case 351608024:
                            if (fieldName.equals("version")) {
                                builder.version = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1607552548:
                            if (fieldName.equals("displayWidth")) {
                                // The integer parser reads the number directly from the stream; a
                                // JSON null yields a null width, which becomes an absent Optional.
                                builder.displayWidth = currentToken == JsonToken.VALUE_NULL ? null: mintegerTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 596691544:
                            if (fieldName.equals("supportsEmbeddedTimedTextForVod")) {
                                builder.supportsEmbeddedTimedTextForVod = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -330806963:
                            if (fieldName.equals("daiSupportsEmbeddedTrickplay")) {
                                builder.daiSupportsEmbeddedTrickplay = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1829910001:
                            if (fieldName.equals("appStoreUrl")) {
                                builder.appStoreUrl = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -555337285:
                            if (fieldName.equals("firmware")) {
                                builder.firmware = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1290384713:
                            if (fieldName.equals("playerVersion")) {
                                builder.playerVersion = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1559661965:
                            if (fieldName.equals("deviceModel")) {
                                builder.deviceModel = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 575001043:
                            // The enum parser reads straight from the stream; a
                            // JsonContractException goes to the catch below, which logs it and
                            // leaves the field with its earlier value.
                            if (fieldName.equals("supportedDRMKeyScheme")) {
                                builder.supportedDRMKeyScheme =
                                        currentToken == JsonToken.VALUE_NULL ? null: mDRMKeySchemeParser.parse(parser);
                                continue;
                            }
                            break;
                        case 311430650:
                            if (fieldName.equals("userAgent")) {
                                builder.userAgent = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 259153497:
                            if (fieldName.equals("rawDeviceId")) {
                                builder.rawDeviceId = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1929901849:
                            if (fieldName.equals("sitePageUrl")) {
                                builder.sitePageUrl = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -894884885:
                            if (fieldName.equals("deviceTypeId")) {
                                builder.deviceTypeId = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1493016997:
                            // The overrides parser receives the parser positioned on the nested
                            // object's start token and reads that whole object.
                            if (fieldName.equals("deviceCapabilitiesOverrides")) {
                                builder.deviceCapabilitiesOverrides =
                                        currentToken == JsonToken.VALUE_NULL ? null: mDeviceCapabilitiesOverridesParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1969347631:
                            if (fieldName.equals("manufacturer")) {
                                builder.manufacturer = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 303003953:
                            if (fieldName.equals("softwareVersion")) {
                                builder.softwareVersion = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1766134808:
                            if (fieldName.equals("operatingSystemVersion")) {
                                builder.operatingSystemVersion = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -380170187:
                            if (fieldName.equals("amazonDeviceId")) {
                                builder.amazonDeviceId = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -817448168:
                            if (fieldName.equals("playerAttributes")) {
                                // A repeated playerAttributes key replaces the whole map, because
                                // maps from duplicate keys are not merged.
                                builder.playerAttributes = currentToken == JsonToken.VALUE_NULL ? null: mstringMapParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1994243002:
                            if (fieldName.equals("authStatus")) {
                                builder.authStatus = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -1982154812:
                            if (fieldName.equals("disableDisplayBasedVending")) {
                                builder.disableDisplayBasedVending = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -698750949:
                            if (fieldName.equals("supportsEmbeddedTrickplayForVod")) {
                                builder.supportsEmbeddedTrickplayForVod = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -2138473335:
                            if (fieldName.equals("displayHeight")) {
                                builder.displayHeight = currentToken == JsonToken.VALUE_NULL ? null: mintegerTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 908408390:
                            if (fieldName.equals("clientId")) {
                                builder.clientId = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1701719749:
                            if (fieldName.equals("deviceApplicationName")) {
                                builder.deviceApplicationName = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -372113056:
                            if (fieldName.equals("deviceChipset")) {
                                builder.deviceChipset = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -422537351:
                            if (fieldName.equals("supportsEmbeddedTrickplay")) {
                                builder.supportsEmbeddedTrickplay = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1345357204:
                            if (fieldName.equals("weblabTreatments")) {
                                builder.weblabTreatments = currentToken == JsonToken.VALUE_NULL ? null: mstringMapParser.parse(parser);
                                continue;
                            }
                            break;
                        case 2095859131:
                            if (fieldName.equals("playerType")) {
                                builder.playerType = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -546746754:
                            if (fieldName.equals("appBundleId")) {
                                builder.appBundleId = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 1451592019:
                            if (fieldName.equals("supportsVariableAspectRatio")) {
                                builder.supportsVariableAspectRatio = currentToken == JsonToken.VALUE_NULL ? null: mbooleanTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case -884416501:
                            if (fieldName.equals("preprocessed")) {
                                builder.preprocessed = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        case 2122745211:
                            if (fieldName.equals("operatingSystemName")) {
                                builder.operatingSystemName = currentToken == JsonToken.VALUE_NULL ? null: mstringTargetParser.parse(parser);
                                continue;
                            }
                            break;
                        // Skipping matters because the value has not been consumed: skipChildren
                        // jumps past a nested object or array to its matching end token and leaves
                        // a scalar where it is, so the next nextToken() reaches the following
                        // field.
                        default:
                            break;
                    }
                    // Unknown field: skip its value, including any nested object or array
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    // Logs through ServiceTypesProxy with the field name, then the loop resumes
                    // with the next token. The builder field keeps whatever it held before, which
                    // is null unless the same name appeared earlier with a good value.
                    final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
                    stProxy.exception(e, fieldName + " failed to parse when parsing Device so we may drop this from " +
                            "the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path, in the same order. With duplicate keys,
            // the value checked is the last one assigned, so a later JSON null for dsn overrides
            // an earlier string.
            JsonParsingUtils.checkNotNull(builder.dsn, this, "dsn");
            JsonParsingUtils.checkNotNull(builder.amazonDeviceId, this, "amazonDeviceId");
            JsonParsingUtils.checkNotNull(builder.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(builder.rawDeviceId, this, "rawDeviceId");
            JsonParsingUtils.checkNotNull(builder.firmware, this, "firmware");
            // The builder's fields are turned into a Device only after the loop has finished
            // reading tokens.
            return builder.build();
        }
    }
}
