/*
 * Converts a Serializable object to bytes and reads one object back from a stream, using standard
 * Java object streams. Each IO or class-lookup failure is rethrown as SerializationException, so
 * callers handle one checked type.
 */
package com.amazon.avod.util.serialization;

import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Java serialization of objects the player stores on the device itself.
 */
public final class SerializationUtils {
    private SerializationUtils() {
    }

    /**
     * @return the serialized form of the object
     */
    @Nonnull
    public static byte[] serialize(@Nonnull final Serializable object) throws SerializationException {
        Preconditions.checkNotNull(object, "object");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes the object stream before toByteArray is called below, which
        // flushes its buffered data into bytes. Reading the array while the object stream is still
        // open could miss that data.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (final IOException e) {
            // The message names the runtime class of the object, not the declared type.
            throw new SerializationException("Unable to serialize " + object.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads one serialized object from the stream. The stream is not closed.
     */
    @Nonnull
    public static Object deserialize(@Nonnull final InputStream inputStream) throws SerializationException {
        Preconditions.checkNotNull(inputStream, "inputStream");
        try {
            // Building the object stream reads the stream header at once. An empty or truncated
            // stream therefore fails here with an IOException.
            final ObjectInputStream in = new ObjectInputStream(inputStream);
            return in.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            throw new SerializationException("Unable to deserialize object", e);
        }
    }
}
