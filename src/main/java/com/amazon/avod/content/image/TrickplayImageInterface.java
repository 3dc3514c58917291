package com.amazon.avod.content.image;

/**
 * Stores trick play image information.
 */
public interface TrickplayImageInterface {
    /**
     * The value is the media timecode in milliseconds. TrickplayImage keeps it non-negative.
     */
    long getTimecodeMillis();
}
