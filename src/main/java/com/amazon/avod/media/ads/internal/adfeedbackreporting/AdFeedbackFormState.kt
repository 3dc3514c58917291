/*
 * Enumerates success and failure outcomes of ad feedback form steps; AD_FEEDBACK_FORM_STATE uses
 * this class as its name parameter.
 */
package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * AdFeedbackFormState tracks state of ad feedback form.
 */
enum class AdFeedbackFormState() : MetricParameter {
    THUMBS_UP_SUCCESS,
    THUMBS_UP_FAILURE,
    THUMBS_DOWN_SUCCESS,
    THUMBS_DOWN_FAILURE,
    MCX_SUCCESS,
    MCX_FAILURE,
    SUBMISSION_SUCCESS,
    SUBMISSION_FAILURE,
    NOTIFICATION_SUCCESS,
    NOTIFICATION_FAILURE,
    META_DATA_COLLECTION_FAILURE,
    QR_SHOWN,
    QR_FAILURE;

    /**
     * Returns the constant's name, so renaming a constant changes the emitted metric text.
     */
    override fun toReportableString(): String {
        return name
    }
}
