package com.amazon.avod.media.contentcache.internal.admittance;

import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * This {@link AdmittancePolicy} implementation provides Boolean "AND" logic to a set of {@link AdmittancePolicy}s.
 * <p>
 * Note: since this implementation is an {@link AdmittancePolicy}, {@link BooleanAndAdmittancePolicy}s can be nested.
 * </p>
 */
public class BooleanAndAdmittancePolicy implements AdmittancePolicy {
    private final ImmutableList<AdmittancePolicy> mDelegates;

    /**
     * An empty list throws IllegalStateException.
     */
    public BooleanAndAdmittancePolicy(final ImmutableList<AdmittancePolicy> delegates) {
        Preconditions.checkState(!delegates.isEmpty(), "delegate list shouldn't be empty!");
        mDelegates = delegates;
    }

    @Override
    public AdmittancePolicyResult canAdmit(final WritableCacheRecord cacheRecord) {
        Preconditions.checkNotNull(cacheRecord, "record");
        // Delegates run in list order, and the first non-ALLOWED result ends the loop. A counting
        // policy placed before a denying one still uses up its slot.
        for (final AdmittancePolicy policy : mDelegates) {
            final AdmittancePolicyResult result = policy.canAdmit(cacheRecord);

            if (AdmittancePolicyResult.ALLOWED != result) {
                PlayerDLog.logf("BooleanAndAdmittancePolicy - Cache denied for %s: %s", cacheRecord.getSpecification(), result.toString());
                return result;
            }
        }
        return AdmittancePolicyResult.ALLOWED;
    }
}
