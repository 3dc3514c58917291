package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * This file contains JsonGenerators for use in Jackson ObjectMapper serializing.
 * This file provides a couple of utility methods for Primitive types
 * (which are known to be not null) and a set of pojo generators for boxed primitives
 * (which can be either a primitive or null).
 */
public class SimpleGenerators {

    /**
     * Adds the short to the output target JsonGenerator.
     *
     * @param aShort The short to add to the output target.
     * @param generator JsonGenerator to output the short to.
     * @throws IOException
     */
    public static final void generatePrimitiveShort(@CheckForNull final short aShort, @Nonnull final JsonGenerator generator) throws IOException {
        generator.writeNumber(aShort);
    }

    /**
     * Adds the int to the output target JsonGenerator.
     *
     * @param anInt The int to add to the output target.
     * @param generator JsonGenerator to output the int to.
     * @throws IOException
     */
    public static final void generatePrimitiveInt(@CheckForNull final int anInt, @Nonnull final JsonGenerator generator) throws IOException {
        // The generator is checked first, so a null one fails with the message "generator" before
        // anything is written.
        Preconditions.checkNotNull(generator, "generator");
        generator.writeNumber(anInt);
    }

    /**
     * Adds the long to the output target JsonGenerator.
     *
     * @param aLong The long to add to the output target.
     * @param generator JsonGenerator to output the long to.
     * @throws IOException
     */
    public static final void generatePrimitiveLong(@CheckForNull final long aLong, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        generator.writeNumber(aLong);
    }

    /**
     * Adds the float to the output target JsonGenerator.
     *
     * @param aFloat The float to add to the output target.
     * @param generator JsonGenerator to output the float to.
     * @throws IOException
     */
    public static final void generatePrimitiveFloat(@CheckForNull final float aFloat, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        generator.writeNumber(aFloat);
    }

    /**
     * Adds the double to the output target JsonGenerator.
     *
     * @param aDouble The double to add to the output target.
     * @param generator JsonGenerator to output the double to.
     * @throws IOException
     */
    public static final void generatePrimitiveDouble(@CheckForNull final double aDouble, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        generator.writeNumber(aDouble);
    }

    /**
     * Adds the boolean to the output target JsonGenerator.
     *
     * @param bool The boolean to add to the output target.
     * @param generator JsonGenerator to output the boolean to.
     * @throws IOException
     */
    public static final void generatePrimitiveBoolean(@CheckForNull final boolean bool, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        generator.writeBoolean(bool);
    }

    /**
     * Adds the byte (as a short) to the output target JsonGenerator.
     *
     * @param b The byte to add to the output target (as a short).
     * @param generator JsonGenerator to output the short to.
     * @throws IOException
     */
    public static final void generatePrimitiveByte(@CheckForNull final byte b, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        // Widening keeps the sign, so byte -1 is written as the number -1, not as a character.
        short s = b;
        generator.writeNumber(s);
    }

    /**
     * Adds the char (as a string) to the output target JsonGenerator.
     *
     * @param c The char to add to the output target (as a string).
     * @param generator JsonGenerator to output the string of the single char to.
     * @throws IOException
     */
    public static final void generatePrimitiveChar(@CheckForNull final char c, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(generator, "generator");
        // A char is written as a one-character string. 'A' becomes "A", not the number 65.
        generator.writeString(String.valueOf(c));
    }

    /**
     * A null value is written as JSON null rather than omitted, so a field name written before it
     * still gets a value. Each generator keeps no state, so the single INSTANCE can be shared.
     */
    public static final class BooleanGenerator implements JacksonJsonGenerator<Boolean> {

        public static final BooleanGenerator INSTANCE = new BooleanGenerator();

        @Override
        public void generate(@CheckForNull final Boolean bool, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (bool == null) {
                generator.writeNull();
            } else {
                generator.writeBoolean(bool);
            }
        }
    }

    public static final class ByteGenerator implements JacksonJsonGenerator<Byte> {

        public static final ByteGenerator INSTANCE = new ByteGenerator();

        @Override
        public final void generate(@CheckForNull final Byte b, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (b == null) {
                generator.writeNull();
            } else {
                // Unboxing then widening keeps the sign, as in generatePrimitiveByte.
                short s = b;
                generator.writeNumber(s);
            }
        }
    }

    public static final class CharGenerator implements JacksonJsonGenerator<Character> {

        public static final CharGenerator INSTANCE = new CharGenerator();

        @Override
        public void generate(@CheckForNull final Character c, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (c == null) {
                generator.writeNull();
            } else {
                // Written the same way as generatePrimitiveChar, as a one-character string.
                generator.writeString(String.valueOf(c));
            }
        }
    }

    public static final class DateGenerator implements JacksonJsonGenerator<Date> {

        public static final DateGenerator INSTANCE = new DateGenerator();

        @Override
        public void generate(@CheckForNull final Date date, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (date == null) {
                generator.writeNull();
            } else {
                // Dates are written as seconds since the epoch with a millisecond fraction. 1500
                // ms becomes 1.5. Dividing by 1000.0 forces double arithmetic, so milliseconds are
                // not truncated.
                generator.writeNumber(date.getTime() / 1000.0);
            }
        }
    }

    public static final class BigIntGenerator implements JacksonJsonGenerator<BigInteger> {

        public static final BigIntGenerator INSTANCE = new BigIntGenerator();

        @Override
        public void generate(@CheckForNull final BigInteger bigInt, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (bigInt == null) {
                generator.writeNull();
            } else {
                // The full value is written with no narrowing to long.
                generator.writeNumber(bigInt);
            }
        }
    }

    public static final class BigDecimalGenerator implements JacksonJsonGenerator<BigDecimal> {

        public static final BigDecimalGenerator INSTANCE = new BigDecimalGenerator();

        @Override
        public void generate(@CheckForNull final BigDecimal bigDecimal, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (bigDecimal == null) {
                generator.writeNull();
            } else {
                // Scale is kept as given. The number is not converted to double.
                generator.writeNumber(bigDecimal);
            }
        }
    }

    public static final class IntegerGenerator implements JacksonJsonGenerator<Integer> {

        public static final IntegerGenerator INSTANCE = new IntegerGenerator();

        @Override
        public void generate(@CheckForNull final Integer integer, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (integer == null) {
                generator.writeNull();
            } else {
                generator.writeNumber(integer);
            }
        }
    }

    public static final class ShortGenerator implements JacksonJsonGenerator<Short> {

        public static final ShortGenerator INSTANCE = new ShortGenerator();

        @Override
        public void generate(@CheckForNull final Short aShort, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (aShort == null) {
                generator.writeNull();
            } else {
                generator.writeNumber(aShort);
            }
        }
    }

    public static final class LongGenerator implements JacksonJsonGenerator<Long> {

        public static final LongGenerator INSTANCE = new LongGenerator();

        @Override
        public void generate(@CheckForNull final Long aLong, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (aLong == null) {
                generator.writeNull();
            } else {
                generator.writeNumber(aLong);
            }
        }
    }

    public static final class FloatGenerator implements JacksonJsonGenerator<Float> {

        public static final FloatGenerator INSTANCE = new FloatGenerator();

        @Override
        public void generate(@CheckForNull final Float aFloat, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (aFloat == null) {
                generator.writeNull();
            } else {
                generator.writeNumber(aFloat);
            }
        }
    }

    public static final class DoubleGenerator implements JacksonJsonGenerator<Double> {

        public static final DoubleGenerator INSTANCE = new DoubleGenerator();

        @Override
        public void generate(@CheckForNull final Double aDouble, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (aDouble == null) {
                generator.writeNull();
            } else {
                generator.writeNumber(aDouble);
            }
        }
    }

    public static final class StringGenerator implements JacksonJsonGenerator<String> {

        public static final StringGenerator INSTANCE = new StringGenerator();

        @Override
        public void generate(@CheckForNull final String s, @Nonnull final JsonGenerator generator) throws IOException {
            Preconditions.checkNotNull(generator, "generator");
            if (s == null) {
                generator.writeNull();
            } else {
                generator.writeString(s);
            }
        }
    }

    public static final class BlobGenerator implements JacksonJsonGenerator<ByteBuffer> {

        public static final BlobGenerator INSTANCE = new BlobGenerator();

        @Override
        public void generate(@CheckForNull final ByteBuffer b, @Nonnull final JsonGenerator generator) throws IOException {
            // Binary data is written through writeBinary, which Jackson encodes as a base64 string
            // by default.
            Preconditions.checkNotNull(generator, "generator");
            if (b == null) {
                generator.writeNull();
            } else {
                if (b.hasArray()) {
                    // A heap buffer is written straight from its backing array. The start index
                    // adds arrayOffset for slices to the position. With arrayOffset 4, position 2
                    // and limit 10, 8 bytes are written starting at array index 6. The buffer
                    // position is not advanced.
                    generator.writeBinary(b.array(), b.arrayOffset() + b.position(), b.remaining());
                } else {
                    // Direct and read-only buffers expose no array, so the remaining bytes are
                    // copied out. Reading through duplicate() leaves the caller's position
                    // unchanged.
                    final byte[] source = new byte[b.remaining()];
                    b.duplicate().get(source);
                    generator.writeBinary(source);
                }
            }
        }
    }
}
