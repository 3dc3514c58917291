package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Sets of metrics for Live Trickplay, including TimeToFirstSeek, thumbnail data latency,
 * image fidelity and trickplay features usage summary.
 */
public class LiveTrickplayMetrics {

    /**
     * timer metrics for trickplay
     */
    public enum LiveTrickplayTimerMetrics implements MetricParameter {

        // time to first trickplay seek 
        TIME_TO_FIRST_SEEK,
        // thumbnail data latency metric
        IMAGE_LATENCY,
        // image fidelity metrics
        IMAGE_FIDELITY,
        // reports percentage of image update failed using last successful image like the default image now.
        // applicable for like or default image update.
        IMAGE_UPDATE_FAILURE_PCT,
        // time duration between user start/end scrubbing
        SCRUBBING_DURATION,
        // measure difference between current play position from where user start/end scrubbing
        PLAYBACK_POSITION_CHANGE,
        // report summarized trickplay feature usage through one single event
        TRICKPLAY_SCRUBBING_SUMMARY,
        // number dual image quality flip-flop rate, metrics show the probability of 
        // network condition being a dominant factor in image size truncation. [0 - 1.0]
        NUM_IMAGE_QUALITY_FLIP,
        // image width, could be used to trouble shooting relate issues.
        IMAGE_WIDTH,
        /**
         * Some constants here carry a width, a rate or a count rather than a duration.
         */
        ;

        /**
         * Reports the constant name, so renaming a constant changes the metric name reported.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }

    /**
     * timer metrics for image downloader
     */
    public enum ImageDownloaderTimerMetrics implements MetricParameter {

        // reports raw download latency metric data in milliseconds. time taken to fetch the resource information 
        // from remote service.
        LATENCY,
        // reports raw download time metric data in milliseconds. time taken to download an image from thumbnail
        // cdn. 
        DOWNLOAD_TIME, 
        // image download throughput in bits/seconds
        THROUGHPUT,
        // time duration between app request to get an image to successful image ready
        TIME_TO_READY,
        // time duration between app request to get an image to error image ready
        TIME_TO_FINISH,
        // image downloader summary metrics
        IMAGE_DOWNLOAD_SUMMARY,
        /**
         * THROUGHPUT is in bits per second rather than milliseconds, even though it sits in the
         * timer enum.
         */
        ;

        /**
         * Reports the constant name, so renaming a constant changes the metric name reported.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }

    /**
     * counter metrics for image downloader
     */
    public enum ImageDownloaderCounterMetrics implements MetricParameter {

        // counter total number of download request sent and served 
        // (counts are: scrubbing + non-scrubbing + prefetch)
        TOTAL_DOWNLOAD,
        // counter total number of download request failed.
        // (counter for failure is: fail + prefetchFail.)
        FAILED_DOWNLOAD,
        // counter total number of download request cancelled during scrubbing
        CANCELLED_DOWNLOAD,
        /**
         * Counter values are reported under these constant names alone, with no extra prefix.
         */
        ;

        /**
         * Reports the constant name, so renaming a constant changes the metric name reported.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }
}
