/*
 * Calls Os.stat on a path and copies the mode, owner uid, group gid and device id into a small
 * StructStat value that tests can build directly. When stat returns null, a counter metric tagged
 * with the API level and a weak failure are raised once per process. Checked exceptions are logged
 * with the path masked and give a null result. Runtime exceptions are rethrown to the caller.
 */
package com.amazon.avod.acos.internal;

import android.os.Build;
import android.system.Os;

import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class serves as a proxy for getting file information that is used when enforcing
 * download file permissions.
 */
public class StructStatProxy {

    private static final MinervaEventData STRUCT_STAT_PROXY_EVENT_DATA =
            new MinervaEventData(MinervaEventData.MetricGroup.STRUCTSTAT,
                    MinervaEventData.MetricSchema.STRUCTSTAT_SIMPLE_METRIC);

    private static final boolean INSANELY_VERBOSE_LOGGING_ENABLED = false;
    /**
     * Shared by all threads in the process. getAndSet lets only the first caller send the report.
     */
    private static final AtomicBoolean sMissingOrBadImplementationReported = new AtomicBoolean(false);

    private StructStatProxy() {
    }

    /**
     * This exists as a narrowly specific mockable interface to {@link android.system.StructStat}.
     */
    public static class StructStat {
        public final long st_dev;
        public final int st_mode;
        public final int st_uid;
        public final int st_gid;

        public StructStat(final int st_mode, final int st_uid, final int st_gid, final long st_dev) {
            this.st_mode = st_mode;
            this.st_uid = st_uid;
            this.st_gid = st_gid;
            this.st_dev = st_dev;
        }

        @Override
        public String toString() {
            // The mode is shown in octal, left-padded to 7 digits. For example, st_mode 33188
            // gives "100644", which is padded to "0100644".
            return MoreObjects.toStringHelper("stat")
                    .add("st_mode", Strings.padStart(Integer.toOctalString(st_mode), 7, '0'))
                    .add("st_uid", st_uid)
                    .add("st_gid", st_gid)
                    .add("st_dev", st_dev)
                    .toString();
        }
    }

    @Nullable
    public static StructStat getStructStat(@Nonnull final String path) {
        Preconditions.checkNotNull(path, "path");
        try {
            // Os.stat reports failures such as a missing file by throwing ErrnoException, which is
            // a checked exception and lands in the catch below.
            final android.system.StructStat structStat = Os.stat(path);
            if (structStat != null) {
                return new StructStat(structStat.st_mode, structStat.st_uid,
                        structStat.st_gid, structStat.st_dev);
            } else {
                // Fail weakly if we get a null answer
                reportMissingOrBadImplementation();
            }
        } catch (final Exception e) {
            // Callers of this method are ready to deal with null
            if (e instanceof RuntimeException) {
                // Runtime exceptions are rethrown unchanged, so only checked exceptions turn into
                // a null result.
                throw (RuntimeException) e;
            } else {
                // The path is masked before logging, and the method then falls through to return
                // null.
                DLog.exceptionf(e, "Stat check failed for file at path: %s", DLog.maskString(path));
            }
        }
        return null;
    }

    private static void reportMissingOrBadImplementation() {
        // The first caller flips the flag and goes on to report, and every later call returns at
        // once.
        if (sMissingOrBadImplementationReported.getAndSet(true)) {
            return;
        }

        // The tags include the platform API level, for example "Api29" on API 29, so reports can
        // be grouped by OS version.
        final SimpleCounterMetric metric = new SimpleCounterMetric(
                "StructStat-MissingOrBadImplementation", ImmutableList.of("Counter", "Api" + Build.VERSION.SDK_INT), STRUCT_STAT_PROXY_EVENT_DATA);
        Profiler.reportCounterMetric(metric);
        Preconditions2.failWeakly("Missing or bad implementation of StructStat - downloads may not function correctly");
    }
}
