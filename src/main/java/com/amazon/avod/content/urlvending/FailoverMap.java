/*
 * Deserializes the failover rule list with Jackson, ignoring unknown properties, and offers a
 * built-in two-rule map for use without server config. The stored list is immutable, and rules are
 * handed out only as fresh copies. That way the shared default instance, or any parsed map, can
 * serve many callers while each caller tracks retries on its own rule objects.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The server configured list of {@link FailoverRule}s ("playback_failoverMap_2").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FailoverMap {
    /**
     * Applied to both default rules.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;

    /**
     * Without server config: three successive manifest or fragment failures from any source fail
     * over to the next CDN.
     */
    private static final FailoverMap DEFAULT_INSTANCE = new FailoverMap(ImmutableList.of(
            new FailoverRule(1, 1, null, null, DownloadType.MANIFEST, DEFAULT_MAX_RETRY_COUNT, FailoverType.CDN),
            new FailoverRule(2, 2, null, null, DownloadType.FRAGMENT, DEFAULT_MAX_RETRY_COUNT, FailoverType.CDN)));

    private final ImmutableList<FailoverRule> mFailoverRuleList;

    @JsonCreator
    public FailoverMap(@JsonProperty("failoverRuleList") @Nullable final List<FailoverRule> failoverRuleList) {
        // A missing or null list gives an empty map, not the defaults; ImmutableList.copyOf throws
        // on null rules.
        mFailoverRuleList = failoverRuleList == null ? ImmutableList.<FailoverRule>of() : ImmutableList.copyOf(failoverRuleList);
    }

    @Nonnull
    public static FailoverMap getDefaultInstance() {
        // Always the same shared instance; callers get its rules only as copies through
        // getFailoverRuleList.
        return DEFAULT_INSTANCE;
    }

    /**
     * Rule objects carry retry counts, so each call returns fresh copies for its caller to track.
     */
    @JsonProperty("failoverRuleList")
    @Nonnull
    public List<FailoverRule> getFailoverRuleList() {
        final ImmutableList.Builder<FailoverRule> copies = ImmutableList.builder();
        for (final FailoverRule rule : mFailoverRuleList) {
            // Copies go through the seven-argument constructor, so a field added to FailoverRule
            // must be added here too or the copies will lose it. Jackson also serializes these
            // copies, because this getter carries the property name.
            copies.add(new FailoverRule(rule.getRuleId(), rule.getPriority(), rule.getSource(), rule.getStatusCodes(),
                    rule.getDownloadType(), rule.getMaxRetryCount(), rule.getFailoverType()));
        }
        return copies.build();
    }

    public static class Parser implements JacksonJsonParser<FailoverMap> {
        /**
         * Shared by all Parser instances; an ObjectMapper can be used from many threads once it is
         * configured.
         */
        private static final ObjectMapper mObjectMapper = new ObjectMapper();

        @Override
        @Nonnull
        public FailoverMap parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            // convertValue reports mapping failures as IllegalArgumentException rather than
            // IOException.
            return mObjectMapper.convertValue(jsonNode, FailoverMap.class);
        }

        @Override
        @Nonnull
        public FailoverMap parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonContractException {
            Preconditions.checkNotNull(jsonParser, "jsonParser");
            // Reads the next value from the parser's current position.
            return mObjectMapper.readValue(jsonParser, FailoverMap.class);
        }
    }
}
