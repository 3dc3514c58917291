package tv.belsario.metrics

// Holder for the shared metrics instance
object BelsarioMetricsProvider {
    /**
     * One shared instance. init() must still be called before it does anything.
     */
    val belsarioMetrics: IMetrics = BelsarioMetrics()
}
