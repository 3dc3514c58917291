/*
 * Presents a list of per-stream download tasks as one task. Queries about buffered or available
 * time combine only audio and video tasks, taking the smallest downloaded span and the narrowest
 * common window, while size totals, error checks, cancel, seek and dispose cover every task.
 * Fragment requests, corrupt notices and releases go to the first task whose strict match accepts
 * the URI, falling back to the first loose match. The list is copy-on-write, so each loop runs
 * over a snapshot while tasks are replaced or added.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.downloading.DownloadTask;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.playback.RendererLoopingMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps one or more {@link DownloadTask}s and acts as a single task for a list of streams.
 */
public class CompositeDownloadTask {

    /**
     * Copy-on-write lets loops iterate a snapshot while setDownloadTasks or addDownloadTask change
     * the list; clear followed by addAll is two separate steps, so a reader between them sees an
     * empty list.
     */
    private final List<DownloadTaskAdapter> mTasks = new CopyOnWriteArrayList<DownloadTaskAdapter>();

    public void setDownloadTasks(@Nonnull final List<DownloadTaskAdapter> tasks) {
        mTasks.clear();
        mTasks.addAll(tasks);
    }

    public void addDownloadTask(final DownloadTaskAdapter task) {
        mTasks.add(task);
    }

    /**
     * Returns the downloaded time after position (in nanoseconds) indicating how much video we can play.
     */
    public long getDownloadedTimeAfterPositionInNanos(final long startTimeNanos) {
        // Starts at Long.MAX_VALUE, which is what comes back when no audio or video task exists.
        // Example: audio has 8 s and video 5 s downloaded after the position, so 5 s is returned,
        // since playback needs both.
        long time = Long.MAX_VALUE;
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task)) {
                final long taskDownloadedTimeAfterPositionInNanos = task.getDownloadedTimeAfterPositionInNanos(startTimeNanos);
                if (time > taskDownloadedTimeAfterPositionInNanos) {
                    time = taskDownloadedTimeAfterPositionInNanos;
                }
            }
        }
        return time;
    }

    public boolean hasUpdatesForContentView() {
        // True only if every task, audio and video or not, has updates; an empty list gives true.
        boolean hasUpdates = true;
        for (final DownloadTask task : mTasks) {
            hasUpdates = hasUpdates && task.hasUpdatesForContentView();
        }
        return hasUpdates;
    }

    public boolean hasDownloadErrors() {
        boolean hasErrors = false;
        for (final DownloadTask task : mTasks) {
            hasErrors = hasErrors || task.hasDownloadErrors();
        }
        return hasErrors;
    }

    /**
     * Tasks other than audio and video are ignored, so with none of those present this returns
     * true.
     */
    public boolean isFullyDownloadedFromNanos(final long startTimeNanos) {
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task) && !task.isFullyDownloadedFromNanos(startTimeNanos)) {
                return false;
            }
        }
        return true;
    }

    public long getRemainingNeededSizeInBytes() {
        long totalRemainingNeededSizeInBytes = 0;
        for (final DownloadTask task : mTasks) {
            // Sums every task's remaining size, including streams other than audio and video,
            // unlike the time queries.
            totalRemainingNeededSizeInBytes += task.getRemainingNeededSizeInBytes();
        }
        return totalRemainingNeededSizeInBytes;
    }

    public long getTotalNeededSizeInBytes() {
        long totalRemainingNeededSizeInBytes = 0;
        for (final DownloadTask task : mTasks) {
            totalRemainingNeededSizeInBytes += task.getTotalNeededSizeInBytes();
        }
        return totalRemainingNeededSizeInBytes;
    }

    /**
     * Requests a fragment from the first task that can service the URI, preferring a strict match.
     *
     * @param fragmentURI The URI to be downloaded.
     * @return The {@link FragmentStreamRequestResult} of the servicing task.
     * @throws ContentException if the servicing task fails the request
     */
    @Nullable
    public FragmentStreamRequestResult requestFragment(final SmoothStreamingURI fragmentURI) throws ContentException {
        // Strict matches are tried across the whole list before any loose match, so an earlier
        // task that only loosely matches cannot take a URI that a later task matches strictly.
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequestStrict(fragmentURI)) {
                return task.requestFragment(fragmentURI);
            }
        }
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequest(fragmentURI)) {
                return task.requestFragment(fragmentURI);
            }
        }

        // Unlike canServiceRequest, which runs the same two passes and returns false, this throws
        // when no task matches.
        throw new IllegalArgumentException("Unable to find task that can download: " + fragmentURI);
    }

    public void notifyFragmentCorrupt(final SmoothStreamingURI request) {
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequestStrict(request)) {
                task.notifyFragmentCorrupt(request);
                return;
            }
        }
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequest(request)) {
                task.notifyFragmentCorrupt(request);
                return;
            }
        }

        throw new IllegalArgumentException("Unable to find task that can download: " + request);
    }

    public boolean canServiceRequest(final SmoothStreamingURI request) {
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequestStrict(request)) {
                return true;
            }
        }
        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequest(request)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only audio and video tasks start here; tasks of other stream types are started through
     * enableTask.
     */
    public void start() {
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task)) {
                task.start();
            }
        }
    }

    public void cancel() {
        for (final DownloadTask task : mTasks) {
            task.cancel();
        }
    }

    public void seek(final long timeNanos) {
        for (final DownloadTask task : mTasks) {
            task.seek(timeNanos);
        }
    }

    public void enableTask(@Nonnull final StreamType streamType, @Nullable final StreamIndex streamIndex) {
        for (final DownloadTask task : mTasks) {
            if (task.getStreamType() == streamType) {
                // A null index starts every task of the type; otherwise the index is compared by
                // identity, whereas taskExists and disableTask compare with equals.
                if (streamIndex == null || task.getStreamIndex() == streamIndex) {
                    task.start();
                }
            }
        }
    }

    public boolean taskExists(@Nonnull final StreamType streamType, @Nonnull final StreamIndex streamIndex) {
        for (final DownloadTask task : mTasks) {
            if (task.getStreamType() == streamType) {
                if (task.getStreamIndex().equals(streamIndex)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void disableTask(@Nonnull final StreamType streamType, @Nullable final StreamIndex streamIndex) {
        for (final DownloadTask task : mTasks) {
            if (task.getStreamType() == streamType) {
                if (streamIndex == null || task.getStreamIndex().equals(streamIndex)) {
                    task.cancel();
                }
            }
        }
    }

    public void onContentContextChanged() {

        for (final DownloadTask task : mTasks) {
            task.onContentContextChanged();
        }
    }

    public long getFirstAvailableTimeInNanos(@Nullable final StreamType streamType) {
        // The latest start among matching audio and video tasks is the first time all of them can
        // serve; with none matching, Long.MIN_VALUE is returned. Example: audio from 2 s and video
        // from 3 s gives 3 s.
        long time = Long.MIN_VALUE;
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task) && (streamType == null || task.getStreamType().equals(streamType))) {
                final long taskTime = task.getFirstAvailableTimeInNanos();
                if (time < taskTime) {
                    time = taskTime;
                }
            }
        }
        return time;
    }

    public long getLastAvailableTimeInNanos(@Nullable final StreamType streamType) {
        // The earliest end among matching audio and video tasks is the last time all of them can
        // serve; Long.MAX_VALUE is returned when none match.
        long time = Long.MAX_VALUE;
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task) && (streamType == null || task.getStreamType().equals(streamType))) {
                final long taskTime = task.getLastAvailableTimeInNanos();
                if (time > taskTime) {
                    time = taskTime;
                }
            }
        }
        return time;
    }

    public int getAverageVideoBandwidthBps() {
        float bandwidth = 0;
        for (final DownloadTask task : mTasks) {
            bandwidth += task.getAverageVideoBandwidthBps();
        }
        // Averages over every task, not only video ones; the max with 1 avoids dividing by zero,
        // so an empty list gives 0.
        return (int)(bandwidth / Math.max(mTasks.size(), 1));
    }

    /**
     * Restricts every task to the given quality level.
     */
    public void restrictToQuality(@Nonnull final QualityLevel qualityLevel, @Nonnull final long streamStartPosition) {
        for (final DownloadTask task : mTasks) {
            task.restrictToQuality(qualityLevel, streamStartPosition);
        }
    }

    /**
     * Releases the fragment stream request.
     */
    public void releaseFragment(final FragmentStreamRequestResult fragmentStreamRequestResult) {
        for (final DownloadTask task : mTasks) {
            // Same strict-then-loose search as requestFragment, but a result that no task matches
            // is dropped without an exception.
            if (task.canServiceRequestStrict(fragmentStreamRequestResult.getRequestedURI())) {
                task.releaseFragment(fragmentStreamRequestResult);
                return;
            }
        }

        for (final DownloadTask task : mTasks) {
            if (task.canServiceRequest(fragmentStreamRequestResult.getRequestedURI())) {
                task.releaseFragment(fragmentStreamRequestResult);
                return;
            }
        }
    }

    public void dispose() {
        if (mTasks != null) {
            for (final DownloadTask task : mTasks) {
                task.dispose();
            }
        }
    }

    public void notifyLivePointUpdated(final long livePointNanos) {
        if (mTasks != null) {
            for (final DownloadTask task : mTasks) {
                if (isEssentialStream(task)) {
                    task.notifyLivePointUpdated(livePointNanos);
                }
            }
        }
    }

    public void setLoopingMode(@Nonnull final RendererLoopingMode loopingMode) {
        for (final DownloadTask task : mTasks) {
            if (isEssentialStream(task)) {
                task.setLoopingMode(loopingMode);
            }
        }
    }

    private boolean isEssentialStream(final DownloadTask task) {
        // Audio and video are the streams whose progress drives buffered time, available windows,
        // start, live point updates and looping mode.
        return ((task.getStreamType() == StreamType.AUDIO) || (task.getStreamType() == StreamType.VIDEO));
    }
}
