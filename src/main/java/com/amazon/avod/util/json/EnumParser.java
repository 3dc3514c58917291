/*
 * Turns JSON text into constants of an enum type that implements NamedEnum. Both `parse` overloads
 * take the tree form (JsonNode) or the streaming form (JsonParser), check that the input holds a
 * string, and pass its text to `findValue`. `findValue` scans the enum's constants, comparing each
 * `getValue()` without regard to case. Non-string input, or text matching no constant, ends in
 * JsonContractException. The enum class is fixed once, through `newParser`.
 */
package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * A JsonNode parser which parses to an enumeration which implements {@link NamedEnum}.
 * @param <E> Class of enumeration to parse to.
 */
public class EnumParser<E extends Enum<E> & NamedEnum> implements JacksonJsonParser<E> {

    /**
     * Class whose constants are scanned on every lookup; it is checked non-null in the
     * constructor.
     */
    private final Class<E> mEnumType;

    /**
     * Factory for the parser.
     * 
     * @param enumType Used to deduce the type of Enum to parse to.
     * @return The parser.
     */
    public static <T extends Enum<T> & NamedEnum> EnumParser<T> newParser(final Class<T> enumType) {
        return new EnumParser<T>(enumType);
    }
    
    private EnumParser(@Nonnull final Class<E> enumType) {
        mEnumType = Preconditions.checkNotNull(enumType, "enumType");
    }
    
    @Override
    public E parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(jsonNode, "jsonNode");
        
        if (!jsonNode.isTextual()) {
            throw new JsonContractException("expected string(enum)");
        }
        
        return this.findValue(jsonNode.textValue());
    }
    
    @Override
    public E parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
        Preconditions.checkNotNull(jsonParser, "jsonParser");
        
        JsonToken currentToken = jsonParser.getCurrentToken();
        // A FIELD_NAME token is accepted too, so an enum value used as an object key parses from
        // the key's name.
        if (currentToken != JsonToken.VALUE_STRING && currentToken != JsonToken.FIELD_NAME)
        {
            throw new JsonContractException("expected string(enum)");
        }
        
        return this.findValue(jsonParser.getText());
    }
    
    @Nonnull
    private E findValue(@Nonnull final String valueString) throws JsonContractException {
        Preconditions.checkNotNull(valueString);
        
        E[] values = mEnumType.getEnumConstants();
        // The scan runs in declaration order, so if two constants' values differ only by case, the
        // first declared wins. For example, the text "hd" matches a constant whose value is "HD".
        for (E value : values) {
            if (valueString.equalsIgnoreCase(value.getValue())) {
                return value;
            }
        }
        
        throw new JsonContractException(String.format("value %s didn't resolve to %s enum", valueString, 
                                       mEnumType.getSimpleName()));
    }
}
