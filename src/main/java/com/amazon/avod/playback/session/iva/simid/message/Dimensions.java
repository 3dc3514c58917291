package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Position and size of a rectangle in the SIMID messages. With the no-arg constructor every value
 * is -1, which serializes as {"x":-1,"y":-1,"width":-1,"height":-1}.
 */
public class Dimensions {
    /**
     * Default dimension value used when no dimensions are given.
     */
    private static final long DEFAULT_DIMENSION = -1L;

    /**
     * Spec field names are defined by the SIMID spec.
     */

    @JsonProperty("x")
    private final long mX;

    @JsonProperty("y")
    private final long mY;

    @JsonProperty("width")
    private final long mWidth;

    @JsonProperty("height")
    private final long mHeight;

    /**
     * Creates Dimensions with default values.
     */
    public Dimensions() {
        this.mX = DEFAULT_DIMENSION;
        this.mY = DEFAULT_DIMENSION;
        this.mWidth = DEFAULT_DIMENSION;
        this.mHeight = DEFAULT_DIMENSION;
    }

    /**
     * Constructor for creating Dimensions.
     *
     * @param x      x-position
     * @param y      y-position
     * @param width  width
     * @param height height
     */
    public Dimensions(final long x, final long y, final long width, final long height) {
        // Values are stored as given. Negative and zero values are not rejected.
        this.mX = x;
        this.mY = y;
        this.mWidth = width;
        this.mHeight = height;
    }

    public long getX() {
        return this.mX;
    }

    public long getY() {
        return this.mY;
    }

    public long getWidth() {
        return this.mWidth;
    }

    public long getHeight() {
        return this.mHeight;
    }

    /**
     * NOTE: This leverages ObjectMapper to create the dimensions JSON string for use in the SIMID init param.
     * Convenience method to get the JSON String output for Dimensions.
     *
     * @return A JSON {@link String} representation of this object.
     */
    @Nonnull
    public String toJsonString() {
        final ObjectMapper mapper = JacksonCache.OBJECT_MAPPER.copy();
        // Serialize the fields directly, whatever their visibility.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException ex) {
            // The fallback is the toString() form, for example Dimensions{x=-1, y=-1, width=-1,
            // height=-1}, which is not JSON.
            PlayerDLog.warnf("Dimensions toJsonString Exception: %s", ex.getMessage());
            return toString();
        }
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("x", this.mX)
                .add("y", this.mY)
                .add("width", this.mWidth)
                .add("height", this.mHeight)
                .toString();
    }
}
