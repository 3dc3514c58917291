package com.amazon.avod.session.perf;

import com.amazon.avod.perf.Marker;

import javax.annotation.Nonnull;

/**
 * Profiler Markers and trace names used for session performance tracking.
 */
public class SessionTags {

    public static final Marker RETRIEVAL_START = new Marker("SESSION_RETRIEVAL_START");
    public static final Marker RETRIEVAL_FAILURE = new Marker("SESSION_RETRIEVAL_FAILURE");
    public static final Marker RETRIEVAL_SUCCESS = new Marker("SESSION_RETRIEVAL_SUCCESS");

    static final String METRIC_RETRIEVAL_FAILURE = "RetrievalFailure";
    static final String METRIC_RETRIEVAL_SUCCESS = "RetrievalSuccess";

    /**
     * Works despite being declared above PREFIX, because PREFIX is a compile-time constant and is
     * inlined; the result is "SessionMetric-Initialization". If PREFIX became a computed value,
     * this would read null and yield "nullInitialization".
     */
    public static final String TRACE_INITIALIZATION = fullName("Initialization");

    private static final String PREFIX = "SessionMetric-";

    /**
     * Full name of the tag in format: {@code <Tag Prefix><tag name>}
     *
     * @param tagName the name of the tag (within a particular group of related tags)
     * @return an identifier to be used with {@link com.amazon.avod.perf.Profiler}
     */
    static String fullName(@Nonnull final String tagName) {
        return PREFIX + tagName;
    }

    /**
     * Full name of the tag in format: {@code <Tag Prefix><tag name>-<subgroup tag name>}
     *
     * @param tagName the name of the group of related tags
     * @param subTag the name of a tag within {@code tagName}
     * @return an identifier to be used with {@link com.amazon.avod.perf.Profiler}
     */
    static String fullName(@Nonnull final String tagName, @Nonnull final String subTag) {
        // For example, ("Retrieval", "Failure") gives "SessionMetric-Retrieval-Failure".
        return fullName(tagName) + "-" + subTag;
    }

}
