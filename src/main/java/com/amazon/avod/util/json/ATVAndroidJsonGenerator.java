package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * OneShot, stateful, generator for creating a single-use JSON creator that writes to a
 * {@link Writer} or an {@link OutputStream}.
 */
public class ATVAndroidJsonGenerator {
    /**
     * All writes go through this generator. generate closes it, so an instance yields a single
     * document.
     */
    private final JsonGenerator mJsonGenerator;
    /**
     * At most one of mOutputStream and mWriter is set, by the package constructors. generate reads
     * the output back from whichever is set.
     */
    private OutputStream mOutputStream;
    private Writer mWriter;
    
    /*
     * Default to not skipping; clients may enable skipping of nulls and negatives.
     */
    private boolean mWriteOnlyNonnullObjects = false;
    /**
     * Both flags are read at each write, so toggling them mid-document affects only later writes.
     */
    private boolean mWriteOnlyNonnegatives = false;
    
    /**
     * Wraps the given {@link JsonGenerator}.
     * @param generator
     *            {@link JsonGenerator} that configures the context for which JSON is generated
     */
    ATVAndroidJsonGenerator(@Nonnull final JsonGenerator generator) {
        // checkNotNull returns its argument, so the check and the assignment happen in one step.
        mJsonGenerator = Preconditions.checkNotNull(generator, "JsonGenerator cannot be null");
    }
    
    /**
     * Sets up for generating JSON to the given writer.
     * 
     * @param writer
     *            {@link Writer} to configure the {@link JsonGenerator} with
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator(@Nonnull final Writer writer) throws IOException {
        // The null check runs while the first argument is evaluated, so a null writer fails with
        // this message before any factory is created.
        this(Preconditions.checkNotNull(writer, "Writer cannot be null"), new JsonFactory());
    }
    
    /**
     * Sets up for generating JSON to the given output stream.
     * 
     * @param outputStream
     *            {@link OutputStream} to configure the {@link JsonGenerator} with
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator(@Nonnull final OutputStream outputStream) throws IOException {
        this(Preconditions.checkNotNull(outputStream, "OutputStream cannot be null"), new JsonFactory());
    }
    
    /**
     * Sets up for JSON generation to the given writer using the given factory.
     * 
     * @param writer
     *            Writer to stream to
     * @param jsonFactory
     *            JsonFactory to use to create the generator
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     */
    ATVAndroidJsonGenerator(@Nonnull final Writer writer, @Nonnull final JsonFactory jsonFactory) throws IOException {
        // Java requires the this(...) call first, so mWriter is set only after the generator is
        // built. If creating the generator throws, no instance exists.
        this(jsonFactory.createJsonGenerator(writer));
        mWriter = writer;
    }
    
    /**
     * Sets up for JSON generation to the given output stream using the given factory.
     * 
     * @param outputStream
     *            OutputStream to stream to
     * @param jsonFactory
     *            JsonFactory to use to create the generator
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     */
    ATVAndroidJsonGenerator(@Nonnull final OutputStream outputStream, @Nonnull final JsonFactory jsonFactory) 
                                                                                                throws IOException {
        this(jsonFactory.createJsonGenerator(outputStream));
        mOutputStream = outputStream;
    }
    
    /**
     * Configures the serializer to write null values.
     */
    public ATVAndroidJsonGenerator includeNulls() {
        mWriteOnlyNonnullObjects = false;
        
        return this;
    }
    
    /**
     * Configures the serializer to not write null values.
     */
    public ATVAndroidJsonGenerator skipNulls() {
        // Affects writeObject, writeObjectField, writeString and writeStringField only. Numbers
        // and booleans are unaffected.
        mWriteOnlyNonnullObjects = true;
        
        return this;
    }
    
    /**
     * Configures the serializer to write negative values.
     */
    public ATVAndroidJsonGenerator includeAllNumbers() {
        mWriteOnlyNonnegatives = false;
        
        return this;
    }
    
    /**
     * Configures the serializer to not write negative values.
     * WARNING : [IMPORTANT] This setting only applies to numbers written after this call. 
     * Meaning any numbers written before calling this call will still follow the original 
     * include/skip setting.
     */
    public ATVAndroidJsonGenerator skipNegatives() {
        // Affects only the writeNumber and writeNumberField overloads.
        mWriteOnlyNonnegatives = true;
        
        return this;
    }
    
    /**
     * Begin an array with a map token at the beginning of the array<br> 
     * ex:<br>
     * arrayField:<br>
     * [<br>
     * {<br>
     *     mapField1: value1,<br>
     *     ...<br>
     *     }<br>
     * {<br>
     *     mapField1: value1,<br>
     *     ...<br>
     *     }<br>
     * ...<br>
     * ]<br>
     * @param name
     *            the name of the array field (arrayField from above)
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeArrayFieldStart(@Nonnull final String name) 
                                                      throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(name, "Cannot have a null fieldname");
        // This writes a field name, so it must be called inside an open object. Jackson throws
        // JsonGenerationException otherwise.
        mJsonGenerator.writeArrayFieldStart(name);
        
        return this;
    }
    
    /**
     * Start writing an array<br>
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeStartArray() throws JsonProcessingException, IOException {
        mJsonGenerator.writeStartArray();
        
        return this;
    }
    
    /**
     * End writing an <b>open</b> array
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeEndArray() throws JsonProcessingException, IOException {
        mJsonGenerator.writeEndArray();
        
        return this;
    }
    
    /**
     * Begin an object with a name<br> 
     * ex:<br>
     * name:<br>
     * {<br>
     *     mapField1: value1,<br>
     *     ...<br>
     *     }<br>
     * @param name
     *            the name of the object
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeObjectFieldStart(@Nonnull final String name)
            throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(name, "Cannot have a null fieldname");
        mJsonGenerator.writeObjectFieldStart(name);
        
        return this;
    }
    
    /**
     * Begin an object<br>
     * ex:<br>
     * {<br>
     *     value,<br>
     *     <br>
     *     }<br>
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeStartObject() throws JsonProcessingException, IOException {
        mJsonGenerator.writeStartObject();
        
        return this;
    }
    
    /**
     * End writing an <b>open</b> object
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeEndObject() throws JsonProcessingException, IOException {
        mJsonGenerator.writeEndObject();
        
        return this;
    }
    
    /**
     * Write a name with an automatically appended colon<br> 
     * ex:<br>
     * name: value<br>
     * @param fieldName
     *            the name to be written
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonProcessingException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeFieldName(@Nonnull final String fieldName) 
                                                                 throws JsonProcessingException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        // Pair this with a value that cannot be skipped. If the next value is dropped by skipNulls
        // or skipNegatives, this name is left without a value.
        mJsonGenerator.writeFieldName(fieldName);
        
        return this;
    }
    
    /**
     * Write an unnamed primitive double or Double
     * @param value
     *            the value to be written
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumber(final double value) throws JsonGenerationException, IOException {
        // With skipping on, the value is dropped silently. NaN and -0.0 are not less than 0, so
        // they are still written.
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumber(value);
        
        return this;
    }
    
    /**
     * Write an unnamed primitive float or Float
     * @param value
     *            the value to be written
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumber(final float value) throws JsonGenerationException, IOException {
        // Same rule as the double overload: NaN and -0.0 pass this check.
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumber(value);
        
        return this;
    }
    
    /**
     * Write an unnamed primitive int or Integer
     * @param value
     *            the value to be written
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumber(final int value) throws JsonGenerationException, IOException {
        // A skipped value inside an array just shortens the array by one element.
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumber(value);
        
        return this;
    }
    
    /**
     * Write an unnamed primitive long or Long
     * @param value
     *            the value to be written
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumber(final long value) throws JsonGenerationException, IOException {
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumber(value);
        
        return this;
    }
    
    /**
     * Write a named primitive double or Double<br>
     * ex:<br>
     * double: value<br>
     * @param fieldName
     *            the name of the field
     * @param value
     *            the value to dump
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final double value)
                                                        throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        // A skipped named number drops both the name and the value, so the object has no key at
        // all rather than a null.
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumberField(fieldName, value);
        
        return this;
    }
    
    /**
     * Write a named primitive float or Float<br>
     * ex:<br>
     * float: value<br>
     * @param fieldName
     *            the name of the field
     * @param value
     *            the value to dump
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final float value)
                                                        throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumberField(fieldName, value);
        
        return this;
    }
    
    /**
     * Write a named primitive int or Int<br>
     * ex:<br>
     * int: value<br>
     * @param fieldName
     *            the name of the field
     * @param value
     *            the value to dump
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final int value)
                                                        throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumberField(fieldName, value);
        
        return this;
    }
    
    /**
     * Write a named primitive long or Long<br>
     * ex:<br>
     * long: value<br>
     * @param fieldName
     *            the name of the field
     * @param value
     *            the value to dump
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeNumberField(@Nonnull final String fieldName, final long value)
                                                        throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        if (mWriteOnlyNonnegatives && value < 0) {
            return this;
        }
        
        mJsonGenerator.writeNumberField(fieldName, value);
        
        return this;
    }
    
    /**
     * Writes an unnamed object, which can be anything supported by the generator's
     * {@code ObjectCodec}, such as primitives, simple non-nested objects, or POJO objects
     * @param value
     *            object to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeObject(final Object value) throws JsonGenerationException, IOException {
        // With nulls included, a null is written as JSON null.
        if (mWriteOnlyNonnullObjects && value == null) {
            return this;
        }
        
        mJsonGenerator.writeObject(value);
        
        return this;
    }
    
    /**
     * Writes a named object, which can be anything supported by the generator's
     * {@code ObjectCodec}, such as primitives, simple non-nested objects, or POJO objects
     * @param name
     *            name to give the serialized dump
     * @param value
     *            object to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeObjectField(@Nonnull final String name, final Object value)
                                                            throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(name, "Cannot have a null fieldname");
        // As with numbers, a skipped field drops its name too.
        if (mWriteOnlyNonnullObjects && value == null) {
            return this;
        }
        
        mJsonGenerator.writeObjectField(name, value);
        
        return this;
    }
    
    /**
     * Writes an unnamed {@link String} value.
     * @param text
     *            string to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeString(final String text) throws JsonGenerationException, IOException {
        // Only null is skipped. An empty string is always written.
        if (mWriteOnlyNonnullObjects && text == null) {
            return this;
        }
        
        mJsonGenerator.writeString(text);
        
        return this;
    }
    
    /**
     * Writes a named {@link String} value. The field name is written, then given text as a JSON String
     * @param fieldName
     *            the name of the field to write to JSON stream
     * @param value
     *            value to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeStringField(@Nonnull final String fieldName, final String value)
                                                                    throws JsonGenerationException, IOException {
        Preconditions.checkNotNull(fieldName, "Cannot have a null fieldname");
        if (mWriteOnlyNonnullObjects && value == null) {
            return this;
        }
        
        mJsonGenerator.writeStringField(fieldName, value);
        
        return this;
    }
    
    /**
     * Writes an unnamed primitive boolean value.
     * @param state
     *            the state to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeBoolean(final boolean state) 
                                                throws JsonGenerationException, IOException {
        // Booleans are never skipped by either setting.
        mJsonGenerator.writeBoolean(state);
        
        return this;
    }

    /**
     * Writes a named primitive boolean value.
     * @param fieldName
     *            name to write to JSON stream
     * @param value
     *            value to write to JSON stream
     * @return {@link ATVAndroidJsonGenerator} builder
     * @throws IOException
     *            {@link JsonGenerator} may throw exception while processing
     * @throws JsonGenerationException
     *            {@link JsonGenerator} may throw exception while processing
     */
    public ATVAndroidJsonGenerator writeBooleanField(@Nonnull final String fieldName, final boolean value) 
                                                     throws JsonGenerationException, IOException {
        mJsonGenerator.writeBooleanField(fieldName, value);
        return this;
    }
    /**
     * Generate out the JSON string
     * @return JSON dump
     * @exception IOException if the {@code JsonGenerator} encounters an error trying to output the JSON.
     */
    @Nullable
    public String generate() throws IOException {
        // Closing flushes buffered output to the target before it is read back. With Jackson's
        // default features, it also closes any still-open arrays and objects and closes the writer
        // or stream.
        mJsonGenerator.close();

        if (mWriter != null) {
            // This is the JSON text only for in-memory writers such as StringWriter. Other writers
            // return their default toString.
            return mWriter.toString();
        } else if (mOutputStream != null) {
            // For a ByteArrayOutputStream this decodes the bytes with the platform default
            // charset.
            return mOutputStream.toString();
        }

        // Reached only through the constructor that takes a ready JsonGenerator, which sets
        // neither target.
        return null;
    }
}
