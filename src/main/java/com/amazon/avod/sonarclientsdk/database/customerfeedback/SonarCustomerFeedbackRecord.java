package com.amazon.avod.sonarclientsdk.database.customerfeedback;

/**
 * POJO class representing a SONAR record in the database
 *
 */
public class SonarCustomerFeedbackRecord {
    /** Represents the Feedback TimeStamp. */
    private final long timeStamp;
    /** Represents the customer feedback object. */
    private final String customerFeedback;

    /**
     * Class constructor of SonarCustomerFeedbackRecord.
     *
     * @param timeStamp          Time stamp of the feedback.
     * @param customerFeedback   Customer feedback data.
     */
    public SonarCustomerFeedbackRecord(final long timeStamp, final String customerFeedback) {
        // No null or range checks: the fields hold exactly what is passed, and being final they
        // never change after construction.
        this.timeStamp = timeStamp;
        this.customerFeedback = customerFeedback;
    }

    /**
     * Get the Feedback's time stamp.
     * @return {@code long}
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Get the customer feedback.
     * @return {@code String}
     */
    public String getCustomerFeedback() {
        // May return null when the record was constructed with a null feedback.
        return customerFeedback;
    }
}
