package com.amazon.avod.media.downloadservice.internal

import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

/**
 * Enum type used for logging the Edge Delivery Token Auth Metrics.
 * Note: The defined enums should be meaningful as these are used for single metric
 * reporting.
 */
enum class EdgeDeliveryTokenAuthMetric
/**
 * Constructor for metric template enum
 *
 * @param mNameTemplate Name template. ex: "EdgeDeliveryTokenAuth:TokenExchangeSuccess"
 * @param mValueTemplates Value templates for the metric
 */(
        // Name template that describes all the parameters that need to be supplied when formatting a
        // non-validated metric
        private val mNameTemplate: MetricNameTemplate,
        // Value template that describes all the parameters that need to be supplied when formatting the
        // value of a metric
        private val mValueTemplates: MetricValueTemplates) : EnumeratedCounterMetricTemplate {
    /**
     * EdgeDeliveryTokenAuth metric data which is specific for counters
     */
    TOKEN_EXCHANGE_FAILURE_EMPTY_BODY(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:EmptyBody"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_MISSING_ACCESS_TOKEN_HEADER(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:MissingAccessTokenHeader"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_MISSING_MAX_AGE(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:MissingMaxAge"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_INVALID_MAX_AGE(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:InvalidMaxAge"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_401(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:401"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_403(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:403"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_4XX_RESTART(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:4XXRestart"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_NON_401_NON_403(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:Non401Non403"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_FAILURE_UNKNOWN_REASON(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeFailure:Unknown"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_SUCCESS(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeSuccess"),
            MetricValueTemplates.counterOnly()),

    FRAGMENT_DOWNLOAD_FAILURE_EDGE(
            MetricNameTemplate("EdgeDeliveryTokenAuth:FragmentDownloadFailure:Non2xxFromEdge"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_REQUESTED(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeRequested"),
            MetricValueTemplates.counterOnly()),

    TOKEN_EXCHANGE_RECEIVED(
            MetricNameTemplate("EdgeDeliveryTokenAuth:TokenExchangeReceived"),
            MetricValueTemplates.counterOnly()),

    FAILOVER_NON_TA_NON_TA(
            MetricNameTemplate("EdgeDeliveryTokenAuth:Failover:NonTAToNonTA"),
            MetricValueTemplates.counterOnly()),

    FAILOVER_NON_TA_TA(
            MetricNameTemplate("EdgeDeliveryTokenAuth:Failover:NonTAToTA"),
            MetricValueTemplates.counterOnly()),

    FAILOVER_TA_NON_TA(
            MetricNameTemplate("EdgeDeliveryTokenAuth:Failover:TAToNonTA"),
            MetricValueTemplates.counterOnly()),

    FAILOVER_TA_TA(
            MetricNameTemplate("EdgeDeliveryTokenAuth:Failover:TAToTA"),
            MetricValueTemplates.counterOnly());

    // Builds the counter for this constant by formatting the name and value templates with the
    // given parameters. Every constant uses MetricValueTemplates.counterOnly(), so all of them
    // report plain counts.
    override fun format(
            nameParameters: ImmutableList<MetricParameter>,
            valueParameters: ImmutableList<ImmutableList<MetricParameter>>): ValidatedCounterMetric {
        // The fixed string and EVENT_DATA are the same for every constant, so the counters in this
        // enum differ only by their name template. The constant names do not always match the
        // reported names. For example, FAILOVER_TA_NON_TA reports "Failover:TAToNonTA", and
        // TOKEN_EXCHANGE_FAILURE_UNKNOWN_REASON reports "TokenExchangeFailure:Unknown".
        return ValidatedCounterMetric(
                mNameTemplate.format(nameParameters),
                mValueTemplates.format(valueParameters),
                { "EDGE_DELIVERY_TOKEN_AUTH" },
                EVENT_DATA)
    }

    // EVENT_DATA is shared by every constant. Changing its group or schema moves all of these
    // counters together.
    companion object {
        /**
         *  The minerva metric grouping and schema to use when logging EdgeDeliveryTokenAuth metrics
         */
        val EVENT_DATA = MinervaEventData(
                MinervaEventData.MetricGroup.PLAYBACK_MISC,
                MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID)
    }
}
