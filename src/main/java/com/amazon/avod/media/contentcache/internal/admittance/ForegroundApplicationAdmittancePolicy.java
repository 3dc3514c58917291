/*
 * Maps a yes/no permission check on the foreground application to an admittance result. The check
 * fails open: caching is permitted when blocking is turned off, when the running task list can't
 * be read, or when it is empty. Otherwise the package name of the top task must begin with a
 * configured prefix.
 */
package com.amazon.avod.media.contentcache.internal.admittance;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * When configured to do so, disallows caching while the foreground application's package name
 * does not start with any of the allowlisted prefixes.
 */
public class ForegroundApplicationAdmittancePolicy implements AdmittancePolicy {
    private final ActivityManager mActivityManager;
    private final CacheConfig mCacheConfig;

    public ForegroundApplicationAdmittancePolicy(final Context context) {
        // Uses the shared CacheConfig instance; the package-private constructor below takes both
        // dependencies directly, so they can be replaced.
        this((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), CacheConfig.INSTANCE);
    }

    ForegroundApplicationAdmittancePolicy(
            final ActivityManager activityManager,
            final CacheConfig cacheConfig) {
        mActivityManager = Preconditions.checkNotNull(activityManager);
        mCacheConfig = Preconditions.checkNotNull(cacheConfig);
    }

    @Override
    public AdmittancePolicyResult canAdmit(final WritableCacheRecord cacheRecord) {
        if (!isCachingPermitted()) {
            return AdmittancePolicyResult.DENIED_CACHING_NOT_PERMITTED;
        }
        return AdmittancePolicyResult.ALLOWED;
    }

    boolean isCachingPermitted() {
        if (!mCacheConfig.shouldBlockCachingOnForegroundApplication()) {
            return true;
        }

        final List<ActivityManager.RunningTaskInfo> topActivityList;

        try {
            // Only the single topmost task is requested, which is enough to name the foreground
            // package.
            topActivityList = mActivityManager.getRunningTasks(1);
        } catch (SecurityException e) {
            PlayerDLog.warnf("Could not detect foreground application; caught SecurityException %s", e);
            // A SecurityException permits caching rather than blocking it.
            return true;
        }

        if (topActivityList.isEmpty()) {
            PlayerDLog.warnf("Could not detect foreground application; empty list returned");
            return true;
        }

        final String packageName = topActivityList.get(0).topActivity.getPackageName();

        // Matching is by plain prefix: with the prefix "com.example", both "com.example" and
        // "com.example.player" are permitted. An empty allowlist denies every foreground package
        // while blocking is on.
        for (final String allowedPrefix : mCacheConfig.getForegroundApplicationPrefixAllowlist()) {
            if (packageName.startsWith(allowedPrefix)) {
                PlayerDLog.logf("Foreground application is %s, permitting caching", packageName);
                return true;
            }
        }

        PlayerDLog.logf("Foreground application is %s, preventing caching", packageName);
        return false;
    }
}
