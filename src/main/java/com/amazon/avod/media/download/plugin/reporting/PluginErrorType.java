package com.amazon.avod.media.download.plugin.reporting;

/**
 * Models the error types that a plugin can report.
 */
public enum PluginErrorType {
    /**
     * Errors that occur during the download process
     */
    DOWNLOAD("DownloadError"),
    /**
     * Parsing errors
     */
    PARSE("ParseError"),
    /**
     * Other runtime errors not classified otherwise
     */
    RUNTIME("RuntimeError"),
    ;

    /**
     * Subtype string reported for this error, for example "ParseError" for PARSE; each constant
     * has exactly one fixed value.
     */
    private final String mEventSubtype;

    private PluginErrorType(final String eventSubtype) {
        mEventSubtype = eventSubtype;
    }

    public String getEventSubtype() {
        return mEventSubtype;
    }
}
