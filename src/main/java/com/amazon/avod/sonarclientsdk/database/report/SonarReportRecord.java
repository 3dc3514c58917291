package com.amazon.avod.sonarclientsdk.database.report;

/**
 * POJO class representing a SONAR Report in the database
 *
 */
public class SonarReportRecord {
    /** Represents the report unique ID. */
    private final String reportId;
    /** Represents the report's SDK version. */
    private final String sdkVersion;
    /** Represents the report's time stamp. */
    private final long timeStamp;
    /** Represents the report's SONAR report object. */
    private final String report;

    /**
     * Class constructor of SonarReportRecord.
     *
     * @param reportId           The unique identifier for the report.
     * @param sdkVersion         The version of the SDK used when the report was created
     * @param timeStamp          Time stamp of the report.
     * @param report             Report data
     */
    public SonarReportRecord(final String reportId, final String sdkVersion, final long timeStamp, final String report) {
        // Values are stored unchecked, so a null reportId or report is kept as is. All four fields
        // are final, so a record never changes once built.
        this.reportId = reportId;
        this.sdkVersion = sdkVersion;
        // The timestamp is stored as given, with no unit conversion or validation.
        this.timeStamp = timeStamp;
        this.report = report;
    }

    /**
     * Get the report's report id.
     * @return {@code String}
     */
    public String getReportId() {
        // Nothing here enforces that the id is unique.
        return reportId;
    }

    /**
     * Get the report's SDK Version.
     * @return {@code String}
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Get the Report's time stamp.
     * @return {@code long}
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Get the Report's SONAR report.
     * @return {@code String}
     */
    public String getReport() {
        return report;
    }
}
