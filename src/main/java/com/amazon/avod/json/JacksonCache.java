/*
 * Builds two shared ObjectMapper instances once, when the class loads, and times their setup with
 * profiler traces. Both are built on the JSON factory in JacksonJsonFactoryCache, ignore unknown
 * properties, map unknown enum values to their default constant and handle Guava types. The Kotlin
 * mapper also tolerates unresolvable subtypes and registers the Kotlin module.
 */
package com.amazon.avod.json;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

/**
 * Keeps singleton references to instances of various Jackson utility
 * objects for reuse.
 */
public class JacksonCache {

    public static final ObjectMapper OBJECT_MAPPER;
    public static final ObjectMapper KOTLIN_OBJECT_MAPPER;

    static {
        TraceKey objectMapperTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "JacksonCache:CreateObjectMapper");
        OBJECT_MAPPER = new ObjectMapper(JacksonJsonFactoryCache.JSON_FACTORY);
        Profiler.endTrace(objectMapperTrace);

        TraceKey configTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "JacksonCache:ConfigureObjectMapper");
        // With this off, extra fields in a payload are skipped instead of making deserialization
        // throw.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        OBJECT_MAPPER.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        OBJECT_MAPPER.registerModule(new GuavaModule());
        Profiler.endTrace(configTrace);

        // separate ObjectMapper with Kotlin module

        TraceKey kotlinMapperTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "JacksonCache:CreateKotlinObjectMapper");

        KOTLIN_OBJECT_MAPPER = new ObjectMapper(JacksonJsonFactoryCache.JSON_FACTORY);

        KOTLIN_OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // With this off, a polymorphic type id that cannot be resolved yields null instead of an
        // exception.
        KOTLIN_OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        KOTLIN_OBJECT_MAPPER.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        KOTLIN_OBJECT_MAPPER.registerModule(new GuavaModule());
        KOTLIN_OBJECT_MAPPER.registerModule(new KotlinModule.Builder().build());

        // This single trace covers both creation and configuration of the Kotlin mapper, unlike
        // the first mapper's two traces.
        Profiler.endTrace(kotlinMapperTrace);
    }
}
