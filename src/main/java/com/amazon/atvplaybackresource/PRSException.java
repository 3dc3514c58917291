/*
 * Holds four optional string fields that describe an error, with value equality, hashing and a
 * field-listing toString. The fields are filled through a mutable Builder and turned into Guava
 * Optionals when the object is built. The class does not extend Throwable, so it is passed around
 * as data and cannot be thrown. Its Parser only passes a mapping function from ParserConstants to
 * PolymorphicJsonParser and defines no parsing of its own.
 */
package com.amazon.atvplaybackresource;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

public class PRSException
{
    /**
     * Each field is absent when its Builder field was null at build time; the object cannot be
     * changed after that.
     */
    public final Optional<String> downstreamReason;
    public final Optional<String> errorCode;
    public final Optional<String> type;
    public final Optional<String> message;

    /**
     * Protected so that subclasses can chain to it with their own Builder subtypes; each null
     * Builder string becomes Optional.absent.
     */
    protected PRSException(final Builder builder) {
         downstreamReason = Optional.fromNullable(builder.downstreamReason);
         errorCode = Optional.fromNullable(builder.errorCode);
         type = Optional.fromNullable(builder.type);
         message = Optional.fromNullable(builder.message);
    }

    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        // The instanceof test also accepts subclasses, so a base object and a subclass object with
        // the same four values compare equal from this side.
        if (!(obj instanceof PRSException)) { return false; }
        final PRSException other = (PRSException) obj;
        return com.google.common.base.Objects.equal(downstreamReason, other.downstreamReason) &&
            com.google.common.base.Objects.equal(errorCode, other.errorCode) &&
            com.google.common.base.Objects.equal(type, other.type) &&
            com.google.common.base.Objects.equal(message, other.message);
    }

    public int hashCode() {
        // Hashes the same four fields that equals compares, in the same order, so equal objects
        // hash alike.
        return com.google.common.base.Objects.hashCode(downstreamReason, errorCode, type, message);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("downstreamReason", downstreamReason)
            .add("errorCode", errorCode)
            .add("type", type)
            .add("message", message)
            .toString();
    }

    public static class Builder
    {
        /**
         * Public and mutable, so callers or parsers assign these directly; null means the field is
         * absent.
         */
        public String downstreamReason;
        public String errorCode;
        public String type;
        public String message;

        public PRSException build() {
            return new PRSException(this);
        }
    }

    public static class Parser extends PolymorphicJsonParser<PRSException>
    {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // No parse method is declared here, so every parse goes through the
            // PolymorphicJsonParser base using the ParserConstants mapping function.
            super(objectMapper, ParserConstants.PRSEXCEPTION_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
