package com.amazon.avod.sonarclientsdk.monitor.active

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.aggregator.SonarEventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.cdnRank.CdnRankMonitor
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpMonitor
import com.amazon.avod.sonarclientsdk.monitor.active.ping.PingMonitor
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.TracerouteMonitor
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.threading.ExecutorBuilder
import com.amazon.pvsonaractionservice.Action
import com.amazon.pvsonaractionservice.ActionGroup
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.executionType
import com.amazon.pvsonaractionservice.metricType
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList
import java.util.Collections
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** Aware of all ActiveMonitor and calls them based on given ActionGroup. */
class ActionsProcessor @Inject constructor(
    private val httpMonitor: HttpMonitor,
    private val pingMonitor: PingMonitor,
    private val tracerouteMonitor: TracerouteMonitor,
    private val cdnRankMonitor: CdnRankMonitor
) {

    //Configs created and initialized by the user will be used here.
    //sonarContext for qos services
    //sonarConfig for feature switches
    private lateinit var sonarConfig: SonarConfigInterface
    private lateinit var sonarContext: SonarInternalContext

    /**
     * Used to initialize the configs which will be used in this class
     * @param sonarContext initialized SonarInternalContext object
     * @param sonarConfig initialized SonarConfig object
     */
    fun initialize(sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface) {
        this.sonarContext = sonarContext
        this.sonarConfig = sonarConfig
    }

    fun processAction(actionGroup: ActionGroup): ImmutableList<ActionReport> {
        // Counted only once initialize has set the context; earlier calls go unrecorded.
        reportMetric(ComponentMethod.PROCESS)

        // Looking up if Cloudfront is the active CDN in the alternate path in progress
        val activeCdn = getAggregator().getLast(limit = 1, metricType.CDN_NAME)
        //If the aggregator cache is empty then default it to an empty value
        val activeCdnValue = if (activeCdn.isNotEmpty()) activeCdn.elementAt(0).value else ""
        var actions: List<Action> = actionGroup.actions.get()
        //Feature flag to handle disjoint experiment if enabled; filtering also applies
        // while the config is not yet initialized
        if (!::sonarConfig.isInitialized || sonarConfig.isSelectAssetDisjointCdnEnabled) {
            actions = if (activeCdnValue != "Cloudfront") {
                //when Cloudfront is not the active CDN, filter out http actions
                // whose CDN does not match Cloudfront
                removeActionsNotMatchingDefaultCDN(actions, "Cloudfront")
            } else {
                //when Cloudfront is the active CDN, run only a single non Cloudfront
                // http action, skipping the Cloudfront specific ones
                keepActionWithNonDefaultCDN(actions, "Cloudfront")
            }
        }
        // reports may be added from several threads when running in parallel
        val actionsReports: MutableList<ActionReport> = Collections.synchronizedList(mutableListOf())

        // Execution types other than PARALLEL_V2 and SEQUENTIAL run nothing and yield an empty
        // report list.
        actionGroup.executionType.get().let {
            when (it) {
                executionType.PARALLEL_V2 -> {
                    // create a thread pool with size equal to number of actions
                    val parallelExecutor = ExecutorBuilder.newBuilderFor(ActionsProcessor::class.java)
                            .withFixedThreadPoolSize(actions.size)
                            .allowCoreThreadExpiry(MAX_THREAD_EXPIRY_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build()

                    // submit tasks to executor
                    val futures = mutableListOf<Future<*>>()
                    for (action in actions) {
                        futures.add(parallelExecutor.submit {
                            processActions(action, actionsReports)
                        })
                    }

                    // wait for all the parallel tasks to complete
                    for (future in futures) {
                        // Blocks in submission order; a task that throws surfaces here as an
                        // ExecutionException and stops the wait, while later tasks may still be
                        // running.
                        future.get()
                    }
                }
                executionType.SEQUENTIAL -> {
                    for (action in actions) {
                        // A monitor exception ends the loop, so later actions are skipped and
                        // reports already gathered are not returned.
                        processActions(action, actionsReports)
                    }
                }
                else -> {
                }
            }
        }

        // Snapshot taken after every task has finished, so callers get a fixed list that no worker
        // can still change.
        return ImmutableList.copyOf(actionsReports)
    }

    /**
     * Only the first present action kind runs, checked in the order http, ping, cdnRankV2,
     * traceroute. An action with none of them, or a traceroute while the flag is off or config is
     * uninitialized, adds no report, so fewer reports than actions can come back.
     */
    private fun processActions(action: Action, actionsReports: MutableList<ActionReport>) {
        if (action.http.isPresent) {
            // sonarContext is read here without an initialized check, so initialize must run
            // before any action is processed, even though filtering and metrics tolerate its
            // absence.
            actionsReports.add(httpMonitor.act(action.http.get(), sonarContext, sonarConfig))
        } else if (action.ping.isPresent) {
            actionsReports.add(pingMonitor.act(action.ping.get(), sonarContext, sonarConfig))
        } else if (action.cdnRankV2.isPresent) {
            actionsReports.add(cdnRankMonitor.act(action.cdnRankV2.get(), sonarContext, sonarConfig))
        } else if (::sonarConfig.isInitialized && sonarConfig.isSonarTracerouteActionEnabled && action.traceroute.isPresent) {
            actionsReports.add(tracerouteMonitor.act(action.traceroute.get(), sonarContext, sonarConfig))
        }
    }

    /**
     * Removes http actions whose CDN name does not match the default cdn (case insensitive). Remaining actions [Action] are added in a return list and that list is
     * used to run further methods.
     */
    @VisibleForTesting
    fun removeActionsNotMatchingDefaultCDN(actions: List<Action>, defaultCdn: String): List<Action> =
            actions.filter {
                //default value is true to ensure that other actions are not missed,
                // whose URl does not have cdn but could have LB or host URL values
                //only exception is http action with a cdn name, in which we want to filter out all actions
                // not matching the default cdn
                if (it.http.isPresent) {
                    val httpAction = it.http.get()
                    if (httpAction.cdnName.isPresent) {
                        // Case-insensitive match, so an action named "cloudfront" is kept as well.
                        defaultCdn.equals(httpAction.cdnName.get(), true)
                    } else {
                        true
                    }
                } else {
                    true
                }
            }

    /**
     * Keeps actions pertaining to non default cdn. Filtered out actions [Action] are added in a return list and that list is
     * used to run further methods.
     */
    @VisibleForTesting
    fun keepActionWithNonDefaultCDN(actions: List<Action>, defaultCdn: String): List<Action> {
        // Shared across filter calls, which visit actions in list order, so only the first http
        // action with a non-default CDN survives. For example, [http Cloudfront, http A, http B,
        // ping] becomes [http A, ping].
        var isDisjointCdnActionAdded = false
        return actions.filter {
            var keepAction = true
            if (it.http.isPresent) {
                val httpAction = it.http.get()
                if (httpAction.cdnName.isPresent) {
                    val cdnNameValue: String = httpAction.cdnName.get()
                    //Add only a single disjoint action either base or update
                    // and skip the other disjoint counterpart
                    if (isDisjointCdnActionAdded || defaultCdn.equals(cdnNameValue, true)) {
                        keepAction = false
                    } else {
                        //If current is the first disjoint action mark as true, so we can
                        // skip subsequent disjoint actions
                        isDisjointCdnActionAdded = true
                    }
                }
            }
            keepAction
        }
    }


    @VisibleForTesting
    fun getAggregator(): SonarEventAggregator {
        // Throws ClassCastException if the shared aggregator is not a SonarEventAggregator.
        return EventAggregator.INSTANCE as SonarEventAggregator
    }

    private fun reportMetric(componentMethod: ComponentMethod) {
        // Report counters for Sonar API
        if (::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(SonarCounterMetric.ACTION_PROCESSOR, componentMethod)
        }
    }

    companion object {
        /**
         * Idle pool threads, core ones included, end after this many seconds.
         */
        private const val MAX_THREAD_EXPIRY_TIMEOUT_SECONDS = 30L
    }
}
