/*
 * Abstract base for collection models. Subclasses pass a filled Builder to the protected
 * constructor, which wraps each nullable builder field in Optional, copies version as a plain int
 * and requires type to be set. Equality, hashing and toString all cover the same set of fields.
 * Parser delegates to PolymorphicJsonParser with
 * ParserConstants.COLLECTION_TYPE_PARSER_MAP_FUNCTION, which decides which concrete parser handles
 * a given JSON object.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

public abstract class Collection {
    public final Optional<ImmutableList<Action>> collectionActionList;

    public final Optional<Analytics> analytics;

    /**
     * Maps an item type name to the list of actions for that type; the key strings come unchanged
     * from the parsed data.
     */
    public final Optional<ImmutableMap<String, ImmutableList<Action>>> itemTypeToActionMap;

    public final Optional<ImmutableList<ActionConsequence>> actionConsequences;

    public final Optional<String> debugAttributes;

    public final Optional<NavigationalAction> zoomInLink;

    public final Optional<PresentationData> presentationData;

    public final Optional<DiagnosticContainer> diagnosticContainer;

    public final Optional<String> collectionId;

    public final Optional<TimeToLive> timeToLive;

    public final Optional<NavigationalAction> zoomOutLink;

    public final Optional<String> text;

    /**
     * Not wrapped in Optional; an unset builder leaves it at the int default 0, which cannot be
     * told apart from an explicit 0.
     */
    public final int version;

    public final Optional<Items> items;

    /**
     * Unlike every other field, type must be present, or construction fails below.
     */
    public final CollectionType type;

    public final Optional<String> subtext;

    protected Collection(final Builder builder) {
        this.collectionActionList = Optional.fromNullable(builder.collectionActionList);
        this.analytics = Optional.fromNullable(builder.analytics);
        this.itemTypeToActionMap = Optional.fromNullable(builder.itemTypeToActionMap);
        this.actionConsequences = Optional.fromNullable(builder.actionConsequences);
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
        this.zoomInLink = Optional.fromNullable(builder.zoomInLink);
        this.presentationData = Optional.fromNullable(builder.presentationData);
        this.diagnosticContainer = Optional.fromNullable(builder.diagnosticContainer);
        this.collectionId = Optional.fromNullable(builder.collectionId);
        this.timeToLive = Optional.fromNullable(builder.timeToLive);
        this.zoomOutLink = Optional.fromNullable(builder.zoomOutLink);
        this.text = Optional.fromNullable(builder.text);
        this.version = builder.version;
        this.items = Optional.fromNullable(builder.items);
        // Throws NullPointerException with this message when the builder's type is null, so no
        // Collection exists without a type.
        this.type =
            Preconditions
                .checkNotNull(builder.type, "Unexpected null field: type");
        this.subtext = Optional.fromNullable(builder.subtext);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Collection)) {
            return false;
        }

        Collection otherObject = (Collection) other;
        // Version is an int and is boxed for Objects.equal, which then compares by value.
        return Objects.equal(this.collectionActionList, otherObject.collectionActionList) && Objects.equal(this.analytics, otherObject.analytics) && Objects.equal(this.itemTypeToActionMap, otherObject.itemTypeToActionMap) && Objects.equal(this.actionConsequences, otherObject.actionConsequences) && Objects.equal(this.debugAttributes, otherObject.debugAttributes) && Objects.equal(this.zoomInLink, otherObject.zoomInLink) && Objects.equal(this.presentationData, otherObject.presentationData) && Objects.equal(this.diagnosticContainer, otherObject.diagnosticContainer) && Objects.equal(this.collectionId, otherObject.collectionId) && Objects.equal(this.timeToLive, otherObject.timeToLive) && Objects.equal(this.zoomOutLink, otherObject.zoomOutLink) && Objects.equal(this.text, otherObject.text) && Objects.equal(this.version, otherObject.version) && Objects.equal(this.items, otherObject.items) && Objects.equal(this.type, otherObject.type) && Objects.equal(this.subtext, otherObject.subtext);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping hashCode consistent with equals.
        return Objects.hashCode(this.collectionActionList, this.analytics, this.itemTypeToActionMap, this.actionConsequences, this.debugAttributes, this.zoomInLink, this.presentationData, this.diagnosticContainer, this.collectionId, this.timeToLive, this.zoomOutLink, this.text, this.version, this.items, this.type, this.subtext);
    }

    @Override
    public String toString() {
            return MoreObjects.toStringHelper(this).add("collectionActionList", this.collectionActionList).add("analytics", this.analytics).add("itemTypeToActionMap", this.itemTypeToActionMap).add("actionConsequences", this.actionConsequences).add("debugAttributes", this.debugAttributes).add("zoomInLink", this.zoomInLink).add("presentationData", this.presentationData).add("diagnosticContainer", this.diagnosticContainer).add("collectionId", this.collectionId).add("timeToLive", this.timeToLive).add("zoomOutLink", this.zoomOutLink).add("text", this.text).add("version", this.version).add("items", this.items).add("type", this.type).add("subtext", this.subtext).toString();
    }

    /**
     * Holds no parsing logic of its own; the parent class uses the mapping function to choose a
     * concrete parser.
     */
    public static class Parser extends PolymorphicJsonParser<Collection> {
        public Parser(@Nonnull final ObjectMapper parentParser) {
            super(parentParser, ParserConstants.COLLECTION_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * Fields are public and mutable, and null means absent. This class declares no build method,
     * so concrete subclasses extend it and call the Collection constructor.
     */
    public abstract static class Builder {
        public ImmutableList<Action> collectionActionList;

        public Analytics analytics;

        public ImmutableMap<String, ImmutableList<Action>> itemTypeToActionMap;

        public ImmutableList<ActionConsequence> actionConsequences;

        public String debugAttributes;

        public NavigationalAction zoomInLink;

        public PresentationData presentationData;

        public DiagnosticContainer diagnosticContainer;

        public String collectionId;

        public TimeToLive timeToLive;

        public NavigationalAction zoomOutLink;

        public String text;

        /**
         * Defaults to 0 when never assigned.
         */
        public int version;

        public Items items;

        /**
         * Must be set before the Collection constructor runs, or it throws.
         */
        public CollectionType type;

        public String subtext;
    }
}
