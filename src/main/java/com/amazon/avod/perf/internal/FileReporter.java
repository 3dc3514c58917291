/*
 * Collects timer metrics, counter metrics and finished traces in a bounded, synchronized queue
 * while the profiler runs, then writes them as CSV lines when the profiler stops. Callbacks from
 * any thread add entries, and onProfilerStop calls flush. Flush picks media storage or a plain
 * file, writes every entry through getCsvForPerfEntry, and clears the queue. Once the queue is
 * full, each new entry evicts the oldest one. Custom metric events and markers are ignored.
 */
package com.amazon.avod.perf.internal;

import android.content.Context;
import android.os.Build;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.fileio.MediaStoreFileUtil;
import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.CustomMetricEvent;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TimerMetric;
import com.amazon.avod.util.DLog;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Buffers profiling data in memory and saves it to a file on disk when the profiler stops.
 */
public final class FileReporter implements ProfilerListener {

    /**
     * Starting capacity, in characters, of the builder reused for each CSV line; a longer line
     * just makes it grow.
     */
    private static final int INITIAL_PERF_ENTRY_SIZE = 256;

    /** Existing files are overwritten rather than appended to. */
    private static final boolean APPEND_TO_FILE = false;

    /** Will be written to file in a line-by-line fashion. */
    private final Collection<Object> mMemoryStorage;

    private final MediaStoreFileUtil mMediaStoreFileUtil;

    /**
     * Kept separately because onTraceEnd compares the queue size against it to decide when to
     * warn.
     */
    private final int mMemoryStorageMaxSize;
    /**
     * Set the first time the limit is seen in a session, so that the warning is logged only once
     * until onProfilerStop clears it.
     */
    private AtomicBoolean mHasHitMemoryStorageSizeLimit = new AtomicBoolean(false);

    public FileReporter(final int memoryStorageMaxSize) {
        mMemoryStorageMaxSize = memoryStorageMaxSize;
        // EvictingQueue drops its oldest element when an add would exceed the capacity, and
        // rejects a negative capacity. The synchronized wrapper makes single adds thread safe, but
        // iteration still needs the lock taken in flushToStream.
        mMemoryStorage = Collections.synchronizedCollection(EvictingQueue.create(memoryStorageMaxSize));
        mMediaStoreFileUtil = new MediaStoreFileUtil();
    }

    @Override
    public void onProfilerStart() {
        DLog.logf("Starting file logging...");
    }

    @Override
    public void onProfilerStop(@Nullable final Context context) {
        // The queue is written first; clearing the flag afterwards lets the next session warn
        // again when the queue fills.
        flush(context);
        mHasHitMemoryStorageSizeLimit.set(false);
        DLog.logf("Stopping file logging...");
    }

    @Override
    public void onTimerMetric(final TimerMetric timerMetric) {
        // MetricRecord reads the last element of the type list, so an empty list would throw
        // IndexOutOfBoundsException; such metrics are dropped instead.
        if (timerMetric.getTypeList().isEmpty()) {
            return;
        }
        mMemoryStorage.add(new MetricRecord(timerMetric));
    }

    @Override
    public void onCounterMetric(final CounterMetric counterMetric) {
        // Same guard as for timer metrics, because CounterRecord also reads the last type.
        if (counterMetric.getTypeList().isEmpty()) {
            return;
        }
        mMemoryStorage.add(new CounterRecord(counterMetric));
    }

    @Override
    public void onTraceBegin(final Trace trace) {
        // We are postponing writing to memory/disk till the end of this trace.
    }

    @Override
    public void onTraceEnd(final Trace trace) {
        // The check runs before the add. With a capacity of 50000, the warning fires when the
        // queue already holds 50000 entries and this add evicts the oldest. compareAndSet lets
        // only the first such trace in a session log it.
        if (mMemoryStorage.size() >= mMemoryStorageMaxSize
            && mHasHitMemoryStorageSizeLimit.compareAndSet(false, true))
        {
            DLog.warnf("Memory storage maximum size reached while profiling enabled");
        }
        // The Trace object itself is stored, so its name, start time and duration are read only
        // when the CSV is written.
        mMemoryStorage.add(trace);
    }

    @Override
    public void onCustomMetricEvent(@Nonnull final CustomMetricEvent metricEvent) {
        // Do nothing
    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {
        // Do nothing
    }

    private void flush(@Nullable final Context context) {
        final boolean isFlushSuccessful;
        final File file = new File(Profiler.getFileLoggingPath());
        // On API 29 and above with an external path, only the file name is used, in media storage.
        // A null context counts as a failure and leads to the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Profiler.isFileLoggingPathExternal()) {
            // Our trace files should be stored to external media storage on Android devices API 29+
            isFlushSuccessful = context != null && flushToMediaStore(file.getName(), context);
        } else {
            isFlushSuccessful = flushToFile(file);
        }

        // Attempt to flush to internal file storage if this was unsuccessful
        if (!isFlushSuccessful) {
            DLog.warnf("Could not save trace information to default location, trying fallback location in application data directory");
            // The fallback result is ignored. If the first attempt failed before its write loop
            // finished, the queue was not cleared, so the fallback still writes those entries.
            flushToFile(new File(StorageHelper.getInstance().getGeneralFileDir(), file.getName()));
        }
    }

    private boolean flushToMediaStore(@Nonnull final String fileName,
                                      @Nonnull final Context context)
    {
        // A null stream from the helper is reported as a failure, and try-with-resources does not
        // close a null resource.
        try (final OutputStream os = mMediaStoreFileUtil.openOutputStream(fileName, context, "text/csv")) {
            if (os == null) {
                DLog.errorf("Unable to write to file");
                return false;
            }

            return flushToStream(os);
        } catch (final IOException e) {
            DLog.exceptionf(e, "Unable to write to file");
        }

        return false;
    }

    private boolean flushToFile(@Nonnull final File file) {
        DLog.logf("Saving metrics to: %s", file.getAbsoluteFile());

        // APPEND_TO_FILE is false, so an existing file at this path is truncated and replaced.
        try (final FileOutputStream os = new FileOutputStream(file, APPEND_TO_FILE)) {
            return flushToStream(os);
        } catch (final IOException e) {
            DLog.exceptionf(e, "Unable to write to file");
        }

        return false;
    }

    private boolean flushToStream(@Nonnull final OutputStream outputStream) {
        try (final Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
            final StringBuilder sb = new StringBuilder(INITIAL_PERF_ENTRY_SIZE);
            // Holding the queue's own lock stops callback threads from adding while the entries
            // are iterated and cleared. The clear is reached only if every write succeeds.
            synchronized(mMemoryStorage) {
                for (final Object perfEntryToWrite : mMemoryStorage) {
                    sb.setLength(0); // empty out the builder.
                    String line = getCsvForPerfEntry(perfEntryToWrite, sb);
                    if (line.length() > 0) {
                        writer.write(line);
                    }
                }
                mMemoryStorage.clear();
            }
            writer.flush();
            return true;
        } catch (final IOException e) {
            DLog.exceptionf(e, "Failed to save metrics");
        }

        return false;
    }

    /**
     * Only the three record types added by the callbacks are expected. Any other object raises
     * IllegalStateException, which the IOException handlers do not catch.
     */
    private static String getCsvForPerfEntry(final Object perfEntryToWrite, final StringBuilder sb) {
        if (perfEntryToWrite instanceof MetricRecord) {
            return metricToCsv((MetricRecord) perfEntryToWrite, sb);
        } else if (perfEntryToWrite instanceof CounterRecord) {
            return counterToCsv((CounterRecord) perfEntryToWrite, sb);
        } else if (perfEntryToWrite instanceof Trace) {
            return traceToCsv((Trace) perfEntryToWrite, sb);
        }

        throw new IllegalStateException("Unexpected perf entry object found in the memory storage; "
                + "cannot create a csv representation of it.");
    }

    private static String metricToCsv(final MetricRecord metric, final StringBuilder sb) {
        // For example, name load, type ui, start 1000 and duration 250 become
        // metric,load:ui,1000,250.
        return sb.append("metric")
                .append(",").append(metric.name).append(":").append(metric.type)
                .append(",").append(metric.startTimeMillis)
                .append(",").append(metric.durationMillis)
                .append("\n")
                .toString();
    }

    private static String counterToCsv(final CounterRecord counter, final StringBuilder sb) {
        // For example, name requests, type net and increment 3 become counter,requests:net,3.
        return sb.append("counter")
                .append(",").append(counter.name).append(":").append(counter.type)
                .append(",").append(counter.incrementValue)
                .append("\n")
                .toString();
    }

    private static String traceToCsv(final Trace trace, final StringBuilder sb) {
        // The trace name is wrapped in double quotes, while the thread name is not. A trace named
        // Startup on thread main with id 1, started at 5000 and lasting 120, becomes
        // trace,"Startup",main,1,5000,120.
        return sb.append("trace")
                .append(",").append("\"").append(trace.getName()).append("\"")
                .append(",").append(trace.getKey().getThreadName())
                .append(",").append(trace.getKey().getThreadId())
                .append(",").append(trace.getStartTime())
                .append(",").append(trace.getDuration())
                .append("\n")
                .toString();
    }

    /**
     * Copies a timer metric's fields when the callback fires, keeping only the last entry of its
     * type list as the type.
     */
    private static class MetricRecord {
        private final String name;
        private final long startTimeMillis;
        private final long durationMillis;
        private final String type;

        private MetricRecord(@Nonnull final TimerMetric metric) {
            name = metric.getName();
            startTimeMillis = metric.getStartTimeMillis();
            durationMillis = metric.getDurationMillis();
            ImmutableList<String> types = metric.getTypeList();
            type = types.get(types.size() - 1);
        }
    }

    private static class CounterRecord {
        private final String name;
        private final long incrementValue;
        private final String type;

        private CounterRecord(@Nonnull final CounterMetric counter) {
            name = counter.getName();
            incrementValue = counter.getIncrementValue();
            ImmutableList<String> types = counter.getTypeList();
            type = types.get(types.size() - 1);
        }
    }

}
