/*
 * Jackson first creates this deserializer with no type, then calls createContextual for each
 * property; when the property's type is a collection or map, a new typed instance is returned,
 * otherwise the untyped one is kept. deserialize then reads either a list or map whose elements go
 * through readElement, or the whole value untyped. readElement hands typed elements to the
 * DeserializationContext and untyped ones to readUntyped, which recurses through nested arrays and
 * objects, so each nested container it builds is an ArrayList or HashMap.
 */
package com.amazon.pvtelemetryclientsdkjava.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom Jackson deserializer that always yields mutable collections: JSON arrays become
 * ArrayList and JSON objects become HashMap, at every level.
 *
 * On a List or Map field, the elements are read as the field's element type. Registered for
 * Object.class (no field type known), values are read untyped: arrays, objects and scalars.
 *
 * Usage:
 * @JsonDeserialize(using = MutableCollectionDeserializer.class)
 * public List<String> myMutableList;
 */
public class MutableCollectionDeserializer extends JsonDeserializer<Object> implements ContextualDeserializer {

    /**
     * The declared collection or map type, or null when untyped.
     */
    private final JavaType collectionType;

    public MutableCollectionDeserializer() {
        this(null);
    }

    private MutableCollectionDeserializer(JavaType collectionType) {
        this.collectionType = collectionType;
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        // Without a bean property, as for a root value, the type comes from the context; either
        // source may give null.
        JavaType type = property != null ? property.getType() : ctxt.getContextualType();
        // A type that is neither collection-like nor map-like, such as Object, keeps this untyped
        // instance, so deserialize reads the value with readUntyped.
        if (type != null && (type.isCollectionLikeType() || type.isMapLikeType())) {
            return new MutableCollectionDeserializer(type);
        }
        return this;
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (collectionType == null) {
            return readUntyped(p, ctxt);
        }
        // For a List<String> this is String; for a Map<String, Integer> it is Integer, and the
        // map's key type is not used because keys are stored as field-name strings.
        JavaType contentType = collectionType.getContentType();
        JsonToken token = p.currentToken();
        if (collectionType.isCollectionLikeType()) {
            List<Object> list = new ArrayList<>();
            if (token != JsonToken.START_ARRAY) {
                // A single value where a list is declared becomes a one-element list.
                list.add(readElement(p, ctxt, contentType));
                return list;
            }
            // Each nextToken moves onto the next element, and readElement leaves the parser on
            // that element's last token, so the loop ends on the matching END_ARRAY; an empty
            // array [] yields an empty list.
            while (p.nextToken() != JsonToken.END_ARRAY) {
                list.add(readElement(p, ctxt, contentType));
            }
            return list;
        }
        Map<Object, Object> map = new HashMap<>();
        // Accepts a parser on START_OBJECT or one already on the first FIELD_NAME, so both
        // starting positions read the same map.
        if (token == JsonToken.START_OBJECT) {
            token = p.nextToken();
        }
        // The loop stops on END_OBJECT, or at once for any other starting token, so a scalar where
        // a map is declared returns an empty map, and {} also gives an empty map.
        while (token == JsonToken.FIELD_NAME) {
            String key = p.currentName();
            p.nextToken();
            // A repeated key keeps the last value, because HashMap.put replaces the earlier one.
            map.put(key, readElement(p, ctxt, contentType));
            token = p.nextToken();
        }
        return map;
    }

    private Object readElement(JsonParser p, DeserializationContext ctxt, JavaType contentType) throws IOException {
        // JSON null becomes a null element without looking at the content type, so ["a", null]
        // read as List<String> gives a two-element list whose second entry is null.
        if (p.currentToken() == JsonToken.VALUE_NULL) {
            return null;
        }
        // Object content, as in List<Object>, or an unknown content type falls back to the untyped
        // reader, so nested arrays and objects also become ArrayList and HashMap.
        if (contentType == null || contentType.hasRawClass(Object.class)) {
            return readUntyped(p, ctxt);
        }
        // Any other element type goes to the deserializer Jackson has for that type, which decides
        // what the element becomes.
        return ctxt.readValue(p, contentType);
    }

    private Object readUntyped(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken token = p.currentToken();
        // No current token, as at end of input, reads as null.
        if (token == null) {
            return null;
        }
        switch (token) {
            case START_ARRAY: {
                List<Object> list = new ArrayList<>();
                // Recurses for each element, so [1, [2]] becomes an ArrayList holding 1 and an
                // inner ArrayList holding 2.
                while (p.nextToken() != JsonToken.END_ARRAY) {
                    list.add(readUntyped(p, ctxt));
                }
                return list;
            }
            case START_OBJECT:
                // Steps past START_OBJECT and falls into the FIELD_NAME case with the token
                // already advanced, so a parser starting on either token reads the same map.
                token = p.nextToken();
                // fall through
            case FIELD_NAME: {
                Map<String, Object> map = new HashMap<>();
                while (token == JsonToken.FIELD_NAME) {
                    String key = p.currentName();
                    p.nextToken();
                    map.put(key, readUntyped(p, ctxt));
                    token = p.nextToken();
                }
                return map;
            }
            case VALUE_STRING:
                return p.getText();
            case VALUE_NUMBER_INT:
                // getNumberValue keeps the integer's natural size, so small values come back as
                // Integer and larger ones as Long or BigInteger.
                return p.getNumberValue();
            case VALUE_NUMBER_FLOAT:
                // Floating-point numbers are always read as Double, so any precision beyond a
                // double is lost.
                return p.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_EMBEDDED_OBJECT:
                return p.getEmbeddedObject();
            case VALUE_NULL:
                return null;
            default:
                // Any other token, such as END_ARRAY or END_OBJECT where a value is expected, goes
                // to Jackson's unexpected-token handling.
                return ctxt.handleUnexpectedToken(Object.class, p);
        }
    }
}
