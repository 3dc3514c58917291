/*
 * Holds the string labels and units used as keys when logging plugin loads, a map from each load
 * Source to a display name, and an enum of common download errors that each carry a readable
 * message.
 */
package com.amazon.avod.media.download.plugin;

import com.amazon.avod.util.Preconditions2;
import com.google.common.collect.ImmutableMap;

/***
 * Some common and useful constants and classes when it comes to plugin
 * logging.
 */
public class PluginLogConstants {

    /**
     * Each label carries its unit in parentheses, and the bare unit is also kept in TIME_UNIT or
     * SIZE_UNIT.
     */
    public static final String TIME = "Time (ms)";
    public static final String TIME_UNIT = "ms";
    public static final String SIZE = "Size (kb)";
    public static final String SIZE_UNIT = "kb";
    public static final String REASON = "Reason";
    public static final String ERROR = "Error";
    public static final String DOWNLOAD_TIME = "Download Time";
    public static final String SOURCE = "Source";
    /**
     * Built with one entry each for DISK, NETWORK and UNKNOWN; the constant holds what
     * Preconditions2.checkFullKeyMapping returns when given the Source enum class and that map.
     */
    public static final ImmutableMap<PluginLoadStatus.Source, String> SOURCE_MAP =
            Preconditions2.checkFullKeyMapping(PluginLoadStatus.Source.class, ImmutableMap.of(
                    PluginLoadStatus.Source.DISK, "Disk",
                    PluginLoadStatus.Source.NETWORK, "Network",
                    PluginLoadStatus.Source.UNKNOWN, "Unknown"));
    public static final String ASIN = "Asin";
    public static final String FILE_URL = "Url";
    public static final long INVALID_DURATION = -1;
    public static final String ERROR_REASON = "Error Reason";

    /**
     * Frequently seen errors that will be used elsewhere.
     */
    public enum DownloadError {
        /**
         * Each constant carries the text that getError returns, which differs from name(); for
         * example NULL_URL gives "Null Url".
         */
        NO_DATA_CONNECTION("No data connection"),
        NULL_FILE("Null File"),
        NULL_URL("Null Url"),
        INVALID_FILE("Invalid File"),
        EMPTY_URL("Empty Url"),
        INVALID_URL("Invalid Url");

        private final String mError;
        
        DownloadError(final String error) {
            mError = error;
        }
        
        public String getError() {
            return mError;
        }
    }
}
