/*
 * Holds one failover rule read from JSON. The constructor normalizes the source and status codes
 * so that matches() can test a failure by plain equality on download type, source and status code.
 * The retry count is the only mutable state: it starts at zero, changes only through
 * incrementRetryCount() and resetRetryCount(), and nothing here compares it with
 * getMaxRetryCount(). compareTo() orders rules by priority, then id, and
 * copyWithInitFragmentDownloadType() builds a second rule for init fragments whose count starts
 * from zero.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One rule of the server configured failover map: when a download of the rule's type fails from a
 * matching source with a matching HTTP status code {@code maxRetryCount} times in succession, the
 * player fails over as the rule's {@link FailoverType} says. Rules sort by priority (lowest value
 * first), then by rule id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FailoverRule implements Comparable<FailoverRule> {
    /**
     * Wildcard source: the constructor stores it for a null or empty source, and matches() skips
     * the source test when mSource equals it.
     */
    private static final String ANY_SOURCE = "*";

    private final int mRuleId;
    private final int mPriority;
    private final String mSource;
    private final ImmutableList<Integer> mStatusCodes;
    private final DownloadType mDownloadType;
    private final int mMaxRetryCount;
    private final FailoverType mFailoverType;
    private int mRetryCount;

    /**
     * @param source lower-case failure source this rule applies to; null, empty or "*" match any source
     * @param statusCodes HTTP status codes this rule applies to; null or empty match any status code
     */
    @JsonCreator
    public FailoverRule(@JsonProperty("ruleId") final int ruleId,
                        @JsonProperty("priority") final int priority,
                        @JsonProperty("source") @Nullable final String source,
                        @JsonProperty("statusCodes") @Nullable final List<Integer> statusCodes,
                        @JsonProperty("downloadType") @Nonnull final DownloadType downloadType,
                        @JsonProperty("maxRetryCount") final int maxRetryCount,
                        @JsonProperty("failoverType") @Nonnull final FailoverType failoverType) {
        mRuleId = ruleId;
        mPriority = priority;
        mSource = Strings.isNullOrEmpty(source) ? ANY_SOURCE : source.trim().toLowerCase(Locale.US);
        // A null list becomes an empty one, which matches() treats as matching every status code.
        mStatusCodes = statusCodes == null ? ImmutableList.<Integer>of() : ImmutableList.copyOf(statusCodes);
        mDownloadType = Preconditions.checkNotNull(downloadType, "downloadType");
        mMaxRetryCount = maxRetryCount;
        mFailoverType = Preconditions.checkNotNull(failoverType, "failoverType");
    }

    /**
     * @return a new rule, with its own retry count, identical to the given one but for the
     *         {@link DownloadType#INIT_FRAGMENT} download type.
     */
    @Nonnull
    public static FailoverRule copyWithInitFragmentDownloadType(@Nonnull final FailoverRule rule) {
        Preconditions.checkNotNull(rule, "rule");
        // mSource is already normalized, so passing it through the constructor again leaves it as
        // it was, "*" included.
        return new FailoverRule(rule.mRuleId, rule.mPriority, rule.mSource, rule.mStatusCodes,
                DownloadType.INIT_FRAGMENT, rule.mMaxRetryCount, rule.mFailoverType);
    }

    public boolean matchesDownloadType(@Nonnull final DownloadType downloadType) {
        return mDownloadType == downloadType;
    }

    /**
     * @param source lower-case, trimmed failure source
     */
    public boolean matches(@Nonnull final String source, final int statusCode, @Nonnull final DownloadType downloadType) {
        if (!matchesDownloadType(downloadType)) {
            return false;
        }
        // The comparison is exact: with mSource "cdn-a", a call with "cdn-a" passes and "CDN-A"
        // fails, so the caller must lower-case and trim the source first.
        if (!ANY_SOURCE.equals(mSource) && !mSource.equals(source)) {
            return false;
        }
        // Example: codes [404, 503] match 503 but not 500; the int is boxed to Integer for
        // contains().
        return mStatusCodes.isEmpty() || mStatusCodes.contains(statusCode);
    }

    @JsonIgnore
    public int getRetryCount() {
        return mRetryCount;
    }

    public void incrementRetryCount() {
        mRetryCount++;
    }

    public void resetRetryCount() {
        mRetryCount = 0;
    }

    @JsonProperty("ruleId")
    public int getRuleId() {
        return mRuleId;
    }

    @JsonProperty("priority")
    public int getPriority() {
        return mPriority;
    }

    @JsonProperty("source")
    @Nonnull
    public String getSource() {
        return mSource;
    }

    @JsonProperty("statusCodes")
    @Nonnull
    public List<Integer> getStatusCodes() {
        return mStatusCodes;
    }

    @JsonProperty("downloadType")
    @Nonnull
    public DownloadType getDownloadType() {
        return mDownloadType;
    }

    @JsonProperty("maxRetryCount")
    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    @JsonProperty("failoverType")
    @Nonnull
    public FailoverType getFailoverType() {
        return mFailoverType;
    }

    @Override
    public int compareTo(@Nonnull final FailoverRule other) {
        final int byPriority = Integer.compare(mPriority, other.mPriority);
        // Example: (priority 1, id 7) sorts before (priority 2, id 3), and equal priorities fall
        // back to id. Integer.compare avoids the overflow that subtracting could cause.
        return byPriority != 0 ? byPriority : Integer.compare(mRuleId, other.mRuleId);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "FailoverRule[id=%d, priority=%d, source=%s, statusCodes=%s, downloadType=%s, retries=%d/%d, failover=%s]",
                mRuleId, mPriority, mSource, mStatusCodes, mDownloadType, mRetryCount, mMaxRetryCount, mFailoverType);
    }
}
