package com.amazon.avod.content.urlvending;

import androidx.core.util.Pair;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A utility class which keeps track of every failover rule and provides an API to retrieve the optimum {@link FailoverType}
 * based on the current download state.  Includes functionality for tracking the number of retry attempts for a given failover
 * rule.
 */
public class FailoverRuleStatusManager {
    private static final String TAG = "FailoverRuleStatusManager";

    /**
     * Kept in FailoverRule's natural order. Only the first rule that matches a failure is counted,
     * so this order decides which rule wins when several match.
     */
    private final List<FailoverRule> mSortedFailoverRules;

    private final Object mMutex = new Object();

    /**
     * Creates a new instance of {@link FailoverRuleStatusManager} which uses a {@link FailoverMap} object to track and maintain
     * the state of all applicable failover rules.
     * @param failoverMap FailoverMap to track.  Cannot be null.
     */
    public FailoverRuleStatusManager(@Nonnull final FailoverMap failoverMap) {
        Preconditions.checkNotNull(failoverMap, "failoverMap");

        mSortedFailoverRules = Lists.newArrayList();
        mSortedFailoverRules.addAll(failoverMap.getFailoverRuleList());
        /* Rules for fragment downloads apply to init fragment downloads as well,
        so for every FRAGMENT rule add an identical rule for the init fragment download type
        */
        final List<FailoverRule> fragmentFailoverRuleList = new ArrayList<>(mSortedFailoverRules);
        // Iterates a snapshot, because adding to mSortedFailoverRules while iterating it would
        // throw ConcurrentModificationException. Each copy has its own retry counter, separate
        // from the FRAGMENT rule it came from.
        for (final FailoverRule failoverType : fragmentFailoverRuleList) {
            if (failoverType.getDownloadType() == DownloadType.FRAGMENT) {
                mSortedFailoverRules.add(FailoverRule.copyWithInitFragmentDownloadType(failoverType));
            }
        }
        // Sorted after the init-fragment copies are added, so the copies take their place in
        // priority order too.
        Collections.sort(mSortedFailoverRules);
    }

    /**
     * Resets the retry count for all rules which match the given download type.
     */
    public void resetMatchingRetryCount(@Nullable final String reason, @Nonnull final DownloadType downloadType) {
        synchronized (mMutex) {
            for (final FailoverRule failoverRule : mSortedFailoverRules) {
                /* Even if the source is different or the failures didn't occur in succession, if a download
                succeeds, we should reset the specific retry counts for that download type */
                if (failoverRule.matchesDownloadType(downloadType) && failoverRule.getRetryCount() > 0) {
                    failoverRule.resetRetryCount();
                    PlayerDLog.logf("%s reset retry count for: %s, reason: %s, downloadType: %s", TAG,
                            failoverRule, reason, downloadType);
                }
            }
        }
    }

    /**
     * Resets the retry count for all rules being tracked regardless of download type.
     * Specifically, this should be called to clear the failover rules once we have falled back to a failover.
     */
    private void resetAll(@Nullable final String reason, @Nonnull final DownloadType downloadType) {
        synchronized (mMutex) {
            for (final FailoverRule failoverRule : mSortedFailoverRules) {
                // Clears rules of every download type, not only the one that triggered the
                // failover, so counting starts again from zero after a failover is chosen.
                if (failoverRule.getRetryCount() > 0) {
                    failoverRule.resetRetryCount();
                    PlayerDLog.logf("%s reset retry count for: %s, reason: %s, downloadType: %s", TAG,
                            failoverRule, reason, downloadType);
                }
            }
        }
    }

    /**
     * Returns the {@link FailoverType} based on the given failure source, status code and download type and also
     * increments the retry count of the matching {@link FailoverRule} object by one (highest priority).
     * @param source Source string associated with the origin of a download failure.  Cannot be null.
     * @param statusCode The HTTP status code associated with the failure.
     * @param downloadType The associated {@link DownloadType} object.  Cannot be null.
     * @return Returns an instance of {@link Pair} which contains the {@link FailoverType} object and the failover rule id
     * (or empty string) associated with the FailoverType.  Cannot be null.
     */
    @Nonnull
    Pair<FailoverType, String> updateStatusAndGetFailoverType(@Nonnull final String source, final int statusCode,
                                                              @Nonnull final DownloadType downloadType) {
        synchronized (mMutex) {
            PlayerDLog.logf("%s registering failure: source: %s, statusCode: %s, downloadType: %s", TAG, source,
                    statusCode, downloadType);

            // Example: with a max retry count of 3, the first two successive matching failures
            // return NO_ACTION and the third returns the rule's failover type.
            for (final FailoverRule failoverRule : mSortedFailoverRules) {

                if (!failoverRule.matches(source, statusCode, downloadType)) {
                    continue;
                }

                // Only the first matching rule is incremented. Lower-priority rules that would
                // also match keep their counts.
                failoverRule.incrementRetryCount();
                PlayerDLog.logf("%s incremented retry count for: %s, source: %s, downloadType: %s",
                        TAG, failoverRule, source, downloadType);

                // ">=" means a max retry count of 0 or 1 fires on the first matching failure.
                if (failoverRule.getRetryCount() >= failoverRule.getMaxRetryCount()) {
                    PlayerDLog.logf("%s retry threshold breached for %s, returning %s for source: %s, statusCode: %s",
                            TAG, failoverRule, failoverRule.getFailoverType(), source, statusCode);

                    // Resets before returning, so the failure that triggered the failover is not
                    // carried into the next count. resetAll takes mMutex again, which is allowed
                    // because Java monitors are reentrant.
                    resetAll(failoverRule.getFailoverType().toString(), downloadType);
                    return new Pair<>(failoverRule.getFailoverType(), Integer.toString(failoverRule.getRuleId()));
                }

                // exit once a matching rule is found, all rules should be tracked and update against only if they are met successively
                break;
            }

            PlayerDLog.logf("%s returning %s for source: %s, statusCode: %s", TAG, FailoverType.NO_ACTION.toString(), source, statusCode);
            // Reached when no rule matches, or when the first matching rule is still below its
            // threshold. The rule id is then an empty string, not null.
            return new Pair<>(FailoverType.NO_ACTION, "");
        }
    }

    /**
     * Returns the {@link FailoverType} based on the given exception and download type and also increments the retry
     * count of the matching {@link FailoverRule} object by one (highest priority).
     * @param contentException The exception that triggered failure and required the retrieval of a failover type.  Cannot
     * be null.
     * @param downloadType The associated {@link DownloadType} object.  Cannot be null.
     * @return Returns an instance of {@link Pair} which contains the {@link FailoverType} object and the failover rule id
     * (or empty string) associated with the FailoverType.  Cannot be null.
     */
    @Nonnull
    public Pair<FailoverType, String> getFailoverType(@Nonnull final ContentException contentException,
                                                     @Nonnull final DownloadType downloadType) {
        Preconditions.checkNotNull(contentException, "contentException");

        // A null or empty source becomes "". Otherwise it is trimmed and lower-cased with
        // Locale.US, so the result does not depend on the device locale.
        final String source = Strings.isNullOrEmpty(contentException.getFailoverSource()) ? "" :
                contentException.getFailoverSource().trim().toLowerCase(Locale.US);

        return updateStatusAndGetFailoverType(source, contentException.getStatusCode(), downloadType);
    }

}
