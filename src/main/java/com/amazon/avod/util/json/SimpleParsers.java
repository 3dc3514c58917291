/*
 * Converts the current JSON value into Java primitives, boxed numbers, strings, characters, dates
 * and byte buffers. The value can come from a streaming JsonParser positioned on a token or from
 * an already built JsonNode tree. The static parsePrimitive methods check little beyond null and,
 * for chars, length, so mismatched input gets whatever Jackson's accessors return. Each nested
 * parser class implements both JacksonJsonParser overloads, first checks the token type or node
 * kind, and throws JsonContractException on a mismatch. No method here advances the parser, so
 * callers must position it on the value token first.
 */
package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Convenience methods for parsing primitives.
 * Methods taking a JsonParser expect the primitive to be the current token in the parser's current state.
 * Methods taking a JsonNode expect a JsonNode populated with the primitive.
 */
public class SimpleParsers {
    
    /**
     * The parser may throw if the number is out of range for the target type, so use carefully.
     */
    public static final short parsePrimitiveShort(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getShortValue();
    }
    
    /**
     * Like the short variant, getIntValue reports an input error rather than wrapping when the
     * literal exceeds int range, for example 3000000000.
     */
    public static final int parsePrimitiveInt(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getIntValue();
    }
    
    public static final long parsePrimitiveLong(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getLongValue();
    }
    
    public static final float parsePrimitiveFloat(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getFloatValue();
    }
    
    public static final double parsePrimitiveDouble(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getDoubleValue();
    }
    
    public static final boolean parsePrimitiveBoolean(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getBooleanValue();
    }
    
    /**
     * getByteValue throws when the number is outside the range Jackson accepts for a byte, instead
     * of silently narrowing.
     */
    public static final byte parsePrimitiveByte(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        return parser.getByteValue();
    }
    
    public static final short parsePrimitiveShort(@Nonnull final JsonNode jsonNode) {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // Unlike the parser variant, the narrowing cast never throws; it keeps the low 16 bits, so
        // 70000 becomes 70000 - 65536 = 4464.
        return (short) jsonNode.intValue();
    }
    
    public static final int parsePrimitiveInt(@Nonnull final JsonNode jsonNode) {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // No kind check is made, so a non-numeric node yields Jackson's default of 0 instead of an
        // error, and a larger integral node is narrowed.
        return jsonNode.intValue();
    }
    
    public static final long parsePrimitiveLong(@Nonnull final JsonNode jsonNode) {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // A textual or other non-numeric node yields 0 rather than an exception.
        return jsonNode.longValue();
    }
    
    public static final float parsePrimitiveFloat(@Nonnull final JsonNode jsonNode) {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // Reads the full double and rounds it to the nearest float, so values such as 0.1 lose
        // precision.
        return (float) jsonNode.doubleValue();
    }
    
    public static final double parsePrimitiveDouble(@Nonnull final JsonNode jsonNode) {
        return jsonNode.doubleValue();
    }
    
    public static final boolean parsePrimitiveBoolean(@Nonnull final JsonNode jsonNode) {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // booleanValue gives false for any node that is not a boolean, so a missing or wrongly
        // typed value reads as false.
        return jsonNode.booleanValue();
    }
    
    public static final byte parsePrimitiveByte(@Nonnull final JsonNode jsonNode) throws IOException {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        // The cast keeps only the low 8 bits, so 300 becomes 300 - 256 = 44 and 200 becomes -56.
        return (byte) jsonNode.intValue();
    }
    
    public static final char parsePrimitiveChar(@Nonnull final JsonParser parser) throws IOException {
        Preconditions.checkNotNull(parser, "parser");
        // The text must be exactly one character long; an empty string or "ab" is rejected with
        // the token's location.
        if (parser.getTextLength() != 1) {
            throw new JsonParseException("Expected char, got string", parser.getTokenLocation());
        }
        // The returned buffer can be shared and longer than the token, so the character is read at
        // getTextOffset rather than at index 0.
        return parser.getTextCharacters()[parser.getTextOffset()];
    }
    
    public static final char parsePrimitiveChar(@Nonnull final JsonNode jsonNode) throws JsonParseException {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        String str = jsonNode.textValue();
        if (str.length() != 1) {
            // A tree node carries no stream position, so the exception is built with a null
            // location.
            throw new JsonParseException("Expected char, got string", null);
        }
        return str.charAt(0);
    }
    
    /**
     * Accepts only JSON true or false, never strings such as "true" or numbers such as 1.
     */
    public static class BooleanParser implements JacksonJsonParser<Boolean> {
        public static final BooleanParser INSTANCE = new BooleanParser();
        
        @Override
        @Nonnull
        public Boolean parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            if (!jsonNode.isBoolean()) {
                throw new JsonContractException("expected boolean");
            }
            return jsonNode.booleanValue();
        }
        
        @Override
        @Nonnull
        public Boolean parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            final JsonToken token = parser.getCurrentToken();
            // Checking the token first turns a non-boolean value into a contract violation instead
            // of leaving the failure to getBooleanValue.
            if ((token != JsonToken.VALUE_FALSE) && (token != JsonToken.VALUE_TRUE)) {
                throw new JsonContractException("expected boolean");
            }
            return parser.getBooleanValue();
        }
    }
    
    public static class BigDecimalParser implements JacksonJsonParser<BigDecimal> {
        public static final BigDecimalParser INSTANCE = new BigDecimalParser();
        
        @Override
        @Nonnull
        public BigDecimal parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // Any numeric node is accepted, integral or floating, and decimalValue converts it to
            // a BigDecimal.
            if (!jsonNode.isNumber()) {
                throw new JsonContractException("expected big decimal");
            }
            return jsonNode.decimalValue();
        }
        
        @Override
        @Nonnull
        public BigDecimal parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            final JsonToken token = parser.getCurrentToken();
            // Both integer and floating literals are accepted, so 5 and 5.25 both produce a
            // BigDecimal.
            if ((token != JsonToken.VALUE_NUMBER_FLOAT) && (token != JsonToken.VALUE_NUMBER_INT)) {
                throw new JsonContractException("expected big decimal");
            }
            return parser.getDecimalValue();
        }
    }
    
    public static class BigIntParser implements JacksonJsonParser<BigInteger> {
        public static final BigIntParser INSTANCE = new BigIntParser();
        
        @Override
        @Nonnull
        public BigInteger parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // Any numeric node passes, and bigIntegerValue drops the fractional part of a floating
            // node, so 2.7 becomes 2.
            if (!jsonNode.isNumber()) {
                throw new JsonContractException("expected big integer");
            }
            return jsonNode.bigIntegerValue();
        }
        
        @Override
        @Nonnull
        public BigInteger parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            final JsonToken token = parser.getCurrentToken();
            // Stricter than the tree variant: a floating literal such as 2.0 is rejected here even
            // though the node overload would accept it.
            if (token != JsonToken.VALUE_NUMBER_INT) {
                throw new JsonContractException("expected big integer");
            }
            return parser.getBigIntegerValue();
        }
    }
    
    public static class DateParser implements JacksonJsonParser<Date> {
        public static final DateParser INSTANCE = new DateParser();
        
        @Override
        @Nonnull
        public Date parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            if (!jsonNode.isNumber()) {
                throw new JsonContractException("expected date");
            }
            // The number is read as seconds since the epoch and scaled to milliseconds; the cast
            // truncates, so 1.5 becomes 1500 ms and 1.0005 becomes 1000 ms.
            return new Date((long) (jsonNode.doubleValue() * 1000));
        }
        
        @Override
        @Nonnull
        public Date parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            final JsonToken token = parser.getCurrentToken();
            if ((token != JsonToken.VALUE_NUMBER_INT) && (token != JsonToken.VALUE_NUMBER_FLOAT)) {
                throw new JsonContractException("expected date");
            }
            // getValueAsDouble reads integer and floating tokens alike, so 12 and 12.0 both give
            // 12000 ms after scaling.
            return new Date((long) (parser.getValueAsDouble() * 1000));
        }
    }
    
    public static class CharParser implements JacksonJsonParser<Character> {
        public static final CharParser INSTANCE = new CharParser();
    
        @Override
        @Nonnull
        public Character parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // The isTextual test runs first and short-circuits, so textValue is only read from
            // text nodes; empty and multi-character strings are rejected.
            if (!jsonNode.isTextual() || (jsonNode.textValue().length() != 1)) {
                throw new JsonContractException("expected char");
            }
            return jsonNode.textValue().charAt(0);
        }
    
        @Override
        @Nonnull
        public Character parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            // Unlike parsePrimitiveChar, this also requires a string token, so a one-digit number
            // such as 7 is rejected.
            if ((parser.getCurrentToken() != JsonToken.VALUE_STRING) || (parser.getTextLength() != 1)) {
                throw new JsonContractException("expected char");
            }
            // The character is read from the shared text buffer at its offset, as in
            // parsePrimitiveChar.
            return parser.getTextCharacters()[parser.getTextOffset()];
        }
    }
    
    public static class ByteParser implements JacksonJsonParser<Byte> {
        public static final ByteParser INSTANCE = new ByteParser();
        @Override
        @Nonnull
        public Byte parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            if (!jsonNode.isNumber()) {
                throw new JsonContractException("expected byte");
            }
            // Any numeric node passes; intValue truncates a floating node (2.9 gives 2) and the
            // cast then keeps the low 8 bits (300 gives 44).
            return (byte) jsonNode.intValue();
        }
    
        @Override
        @Nonnull
        public Byte parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            // Only integer tokens are accepted, and the error carries the parser's current
            // location.
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
                throw new JsonContractException("expected byte", parser.getCurrentLocation());
            }
            return parser.getByteValue();
        }
    }
    
    public static class DoubleParser implements JacksonJsonParser<Double> {
        public static final DoubleParser INSTANCE = new DoubleParser();
        
        @Override
        @Nonnull
        public Double parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // isDouble holds only for nodes Jackson stored as doubles, so an integral literal such
            // as 3 is rejected while 3.0 passes.
            if (!jsonNode.isDouble()) {
                throw new JsonContractException("expected double");
            }
            return jsonNode.doubleValue();
        }
    
        @Override
        @Nonnull
        public Double parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            // A literal written without a fraction or exponent, such as 3, arrives as
            // VALUE_NUMBER_INT and is rejected.
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_FLOAT) {
                throw new JsonContractException("expected double", parser.getCurrentLocation());
            }
            return parser.getDoubleValue();
        }
    }

    public static class FloatParser implements JacksonJsonParser<Float> {
        public static final FloatParser INSTANCE = new FloatParser();

        @Override
        @Nonnull
        public Float parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // Uses the same isDouble test as DoubleParser, then rounds the double to the nearest
            // float.
            if (!jsonNode.isDouble()) {
                throw new JsonContractException("expected float");
            }
            return (float) jsonNode.doubleValue();
        }

        @Override
        @Nonnull
        public Float parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_FLOAT) {
                throw new JsonContractException("expected float", parser.getCurrentLocation());
            }
            // getFloatValue converts the floating literal to float, with rounding for values that
            // have no exact float form.
            return parser.getFloatValue();
        }
    }
    
    public static class LongParser implements JacksonJsonParser<Long> {
        public static final LongParser INSTANCE = new LongParser();
        
        @Override
        @Nonnull
        public Long parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // isIntegralNumber admits int, long and big integer nodes but rejects any floating
            // node, even 4.0.
            if (!jsonNode.isIntegralNumber()) {
                throw new JsonContractException("expected long");
            }
            return jsonNode.longValue();
        }
    
        @Override
        @Nonnull
        public Long parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
                // Only integer tokens pass; getLongValue then throws when the literal exceeds long
                // range.
                throw new JsonContractException("expected long", parser.getCurrentLocation());
            }
            return parser.getLongValue();
        }
    }
    
    public static class IntegerParser implements JacksonJsonParser<Integer> {
        public static final IntegerParser INSTANCE = new IntegerParser();
        
        @Override
        @Nonnull
        public Integer parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // isInt holds only for nodes stored as int, so a value too large for int, such as
            // 3000000000, held in a long node, is rejected.
            if (!jsonNode.isInt()) {
                throw new JsonContractException("expected int");
            }
            return jsonNode.intValue();
        }

        @Override
        @Nonnull
        public Integer parse(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            // Only integer tokens pass, and getIntValue throws when the literal is out of int
            // range.
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
                throw new JsonContractException("expected int", parser.getCurrentLocation());
            }
            return parser.getIntValue();
        }
    }
    
    public static class ShortParser implements JacksonJsonParser<Short> {
        public static final ShortParser INSTANCE = new ShortParser();
        
        @Override
        @Nonnull
        public Short parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // The node must hold an int, but no short range check follows, so the cast below can
            // wrap.
            if (!jsonNode.isInt()) {
                throw new JsonContractException("expected short");
            }
            // The cast keeps the low 16 bits, so 70000 becomes 4464 and 40000 becomes -25536.
            return (short) jsonNode.intValue();
        }

        @Override
        @Nonnull
        public Short parse(final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            if (parser.getCurrentToken() != JsonToken.VALUE_NUMBER_INT) {
                throw new JsonContractException("expected short", parser.getCurrentLocation());
            }
            // Unlike the node variant, getShortValue throws for out-of-range values instead of
            // wrapping.
            return parser.getShortValue();
        }
    }
    
    public static class StringParser implements JacksonJsonParser<String> {
        public static final StringParser INSTANCE = new StringParser();
        
        @Override
        @Nonnull
        public String parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            if (!jsonNode.isTextual()) {
                throw new JsonContractException("expected string");
            }
            return jsonNode.textValue();
        }
    
        @Override
        @Nonnull
        public String parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            final JsonToken token = parser.getCurrentToken();
            // FIELD_NAME is also accepted, so the same parser can read object keys; getText then
            // returns the key itself.
            if ((token != JsonToken.VALUE_STRING) && (token != JsonToken.FIELD_NAME)) {
                throw new JsonContractException("Expected string", parser.getCurrentLocation());
            }
            return parser.getText();
        }
    }
    
    public static class BlobParser implements JacksonJsonParser<ByteBuffer> {
        public static final BlobParser INSTANCE = new BlobParser();
        
        @Override
        @Nonnull
        public ByteBuffer parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // The node must hold text; binaryValue then Base64-decodes it and fails on text that
            // is not valid Base64.
            if (!jsonNode.isTextual()) {
                throw new JsonContractException("expected blob");
            }
            // ByteBuffer.wrap uses the decoded array without copying, with position 0 and limit
            // equal to its length.
            return ByteBuffer.wrap(jsonNode.binaryValue());
        }
    
        @Override
        @Nonnull
        public ByteBuffer parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Preconditions.checkNotNull(parser, "parser");
            // The token must be a string, which getBinaryValue decodes from Base64.
            if (parser.getCurrentToken() != JsonToken.VALUE_STRING) {
                throw new JsonContractException("expected blob");
            }
            return ByteBuffer.wrap(parser.getBinaryValue());
        }
    }
}
