/*
 * Holds the logic shared by event evaluators: it checks each incoming event against the triggers
 * in the bootstrap response, runs the action groups each matched trigger names, and passes one
 * analyze request per event to the reporter. initialize stores the actions processor, reporter and
 * condition-processor provider, then caches action groups by id. process fills the
 * condition-id-to-processor map and refreshes the groups, so no trigger can match until process
 * has run. handleEvent does nothing unless enable was called. Subclasses supply the context,
 * config, counter metric and trigger event id.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.condition.TriggerConditionProcessor
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.pvsonaractionservice.ActionGroup
import com.amazon.pvsonaractionservice.ActionGroupReport
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.Trigger
import com.amazon.pvsonaractionservice.TriggerReport
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList
import java.util.ArrayList
import java.util.UUID

/**
 * A base class that has some functionality common to all [SonarEventEvaluator]
 */
abstract class AbstractSonarEventEvaluator(
        protected val exceptionHandler: SonarExceptionHandler
) : SonarEventEvaluator {

    /**
     * These three are set only in initialize. Reading a lateinit property before that throws,
     * which is why the code that uses each of them first checks isInitialized.
     */
    lateinit var actionsProcessor: ActionsProcessor
    lateinit var sonarReporter: SonarReporter
    lateinit var conditionsProcessorProvider: ConditionsProcessorProvider
    /**
     * Access to overall Sonar context for this session. To support testing, use [getSonarContext]
     */
    abstract val sonarContext : SonarInternalContext

    /**
     * Access to Sonar config to support testing. To support testing, use [getSonarConfig]
     */
    abstract val sonarConfig : SonarConfigInterface?

    /**
     * The Metric to emit failure telemetry
     */
    protected open var pollingFailureMetric: ComponentMethod = ComponentMethod.GENERIC_EVENT
        protected set

    /**
     * Starts false, so handleEvent returns false until enable is called, and disable sets it back.
     */
    private var isEnabled: Boolean = false

    abstract val sonarCounterMetric: SonarCounterMetric

    /**
     * This id is passed to the provider to look up the condition processors that belong to this
     * evaluator.
     */
    abstract val triggerEventId: String
    /**
     * Filled only by process and keyed by processor id. A later processor with the same id
     * replaces the earlier one, and entries are never removed here.
     */
    private val conditionIdToProcessorMap = mutableMapOf<String, TriggerConditionProcessor>()

    private var conditionProcessors: Set<TriggerConditionProcessor> = mutableSetOf()

    /**
     * The instructions are the trigger and actions as given to us by Sonar cloud
     */
    @VisibleForTesting
    val actionGroupIdToActionsMap: MutableMap<String, ActionGroup> = mutableMapOf()

    /**
     * The base implementation of initialize does common work and setting up objects for subclasses
     * to use they can override this if they have other things they want to do
     */
    override fun initialize(
            sonarEventBus: SonarEventBus,
            sonarContext: SonarInternalContext,
            conditionsProcessorProvider: ConditionsProcessorProvider,
            actionsProcessor: ActionsProcessor,
            sonarReporter: SonarReporter,
            sonarConfig: SonarConfigInterface) {
        this.actionsProcessor = actionsProcessor
        this.sonarReporter = sonarReporter
        this.conditionsProcessorProvider = conditionsProcessorProvider
        // Caches action groups at once, so trigger reports built before the first process call can
        // still find their groups.
        populateActionGroups(sonarContext)
        reportMetric(ComponentMethod.INITIALIZE)
    }
    override fun process(sonarContext: SonarInternalContext) {
        // Entries build up over time: each call adds the provider's current processors without
        // clearing the ones already stored.
        populateConditionIdToProcessorMap()
        populateActionGroups(sonarContext)
        reportMetric(ComponentMethod.PROCESS)
    }

    private fun populateConditionIdToProcessorMap() {
        // If initialize has not run, this returns without adding anything, and the map stays as it
        // was.
        if (::conditionsProcessorProvider.isInitialized) {
            val conditionProcs = conditionsProcessorProvider.getConditionsProcessorForSonarEvent(this.triggerEventId)
            if (null != conditionProcs) {
                for (conditionsProc in conditionProcs) {
                    conditionIdToProcessorMap.put(conditionsProc.id, conditionsProc)
                }
            }
        }
    }

    private fun populateActionGroups(sonarContext: SonarInternalContext) {
        // A later group with the same id overwrites the earlier one. Ids from earlier calls stay
        // cached even if the response no longer lists them.
        val actionGroups = sonarContext.bootstrapResponse.actionGroups
        if (actionGroups != null) {
            for (group in actionGroups) {
                actionGroupIdToActionsMap[group.id.get()] = group
            }
        }
    }

    /**
     * Does nothing here, so the base class ignores config changes.
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {

    }

    @VisibleForTesting
    internal fun runThroughExceptionHandler(componentMethod: ComponentMethod, runnable: () -> Unit): Unit? {
        // The handler receives this evaluator's counter metric and the calling method. The Unit?
        // result is whatever the handler returns.
        return exceptionHandler.run(sonarCounterMetric, componentMethod, runnable)
    }

    /**
     * Collects the triggers whose conditions are met by the given event
     */
    protected fun getTriggersToActuate(event: SonarEvent, sonarContext: SonarInternalContext): List<Trigger> {
        val triggersToActuate = ArrayList<Trigger>()
        val triggerList = sonarContext.bootstrapResponse.triggers
        // Triggers are checked in bootstrap order, and each matched trigger appears once in the
        // result, in that same order.
        for (trigger in triggerList) {
            if (processTriggerConditions(trigger, event)) {
                triggersToActuate.add(trigger)
            }
        }
        return triggersToActuate
    }

    /**
     * Default implementation for handling event. It creates one trigger report per actuated trigger
     * and a single analyzeRequest object.
     */
    override fun handleEvent(event: SonarEvent, sonarContext: SonarInternalContext): Boolean {
        if(isEnabled) {
            val triggersToActuate = getTriggersToActuate(event, sonarContext)
            if(triggersToActuate.isNotEmpty()) {
                val triggerReports = mutableListOf<TriggerReport>()
                triggersToActuate.forEach {
                    triggerReports.add(createTriggerReport(it))
                }
                val analyzeRequest = createAnalyzeRequest(triggerReports)
                // Without a reporter, the request is still built and then dropped.
                if (::sonarReporter.isInitialized) {
                    sonarReporter.process(analyzeRequest)
                }
            }
            // Returns true whenever the evaluator is enabled, even if no trigger matched or no
            // reporter is set.
            return true
        } else {
            return false
        }
    }

    @VisibleForTesting
    fun createTriggerReport(trigger: Trigger): TriggerReport {
        // In order for the server to know when the trigger came and went, we need to track some
        // time information.
        // The EventAggregator is responsible for creating these metrics

        // Extract information from model
        val triggerReportBuilder = TriggerReport.Builder()
        triggerReportBuilder.id = trigger.id
        // The start and end times bracket the action-group processing, so their difference is the
        // time spent running the actions.
        triggerReportBuilder.startTimeUTC = System.currentTimeMillis()
        // Copies the aggregator's current metric history into the report.
        triggerReportBuilder.metricHistories = ImmutableList.copyOf(EventAggregator.INSTANCE.getMetricHistory())
        // Get our actions...
        val actionGroupReportList = mutableListOf<ActionGroupReport>()
        // Ids with no cached group are skipped. A trigger whose group ids are all unknown still
        // gets a report, with an empty group list.
        for (actionGroupId in trigger.actionGroupIds) {
            val group = actionGroupIdToActionsMap.get(actionGroupId)
            val actionGroupReport = if (group != null) processActionGroups(group) else null
            if (actionGroupReport != null) {
                actionGroupReportList.add(actionGroupReport)
            }
        }
        triggerReportBuilder.endTimeUTC = System.currentTimeMillis()
        triggerReportBuilder.actionGroupReports = ImmutableList.copyOf<ActionGroupReport>(actionGroupReportList)

        return triggerReportBuilder.build()
    }

    private fun createAnalyzeRequest(triggerReports: MutableList<TriggerReport>): AnalyzeRequest {
        val analyzeRequestBuilder = AnalyzeRequest.Builder()
        // Each request gets a new random id.
        analyzeRequestBuilder.reportId = UUID.randomUUID().toString()
        analyzeRequestBuilder.currentTimeUTC = System.currentTimeMillis()
        analyzeRequestBuilder.deviceTypeId = sonarContext.deviceTypeId
        analyzeRequestBuilder.deviceId = sonarContext.deviceId
        analyzeRequestBuilder.appVersionName = sonarContext.appVersionName
        analyzeRequestBuilder.contentType = sonarContext.contentType
        analyzeRequestBuilder.sessionStartTime = sonarContext.sessionStartTime
        analyzeRequestBuilder.streamingType = sonarContext.streamingType
        // A null titleId, sessionId or consumptionId is sent as an empty string, so these three
        // fields are never null in the request.
        analyzeRequestBuilder.titleId = ""
        if (sonarContext.titleId != null) {
            analyzeRequestBuilder.titleId = sonarContext.titleId
        }
        analyzeRequestBuilder.sessionId = ""
        if (sonarContext.sessionId != null) {
            analyzeRequestBuilder.sessionId = sonarContext.sessionId
        }
        analyzeRequestBuilder.consumptionId = ""
        if (sonarContext.consumptionId != null) {
            analyzeRequestBuilder.consumptionId = sonarContext.consumptionId
        }
        analyzeRequestBuilder.instructionSetId = sonarContext.bootstrapResponse.instructionSetId
        analyzeRequestBuilder.playerType = sonarContext.player
        analyzeRequestBuilder.sdkVersion = "1.4"
        analyzeRequestBuilder.triggerReports = ImmutableList.copyOf(triggerReports)
        val analyzeRequest = analyzeRequestBuilder.build()
        return analyzeRequest
    }

    /**
     * A default implementation to check all the conditions of the given trigger and determine if it should be actuated.
     */
    protected fun processTriggerConditions(trigger:Trigger, event: SonarEvent): Boolean {
        val whenList = trigger.on

        // Read from this evaluator's own sonarContext property, not from the context passed to
        // handleEvent.
        val triggerConditionsV2 = sonarContext.bootstrapResponse.triggerConditionsV2
        // If triggerConditionsV2 is missing or empty, no trigger fires.
        if (triggerConditionsV2 == null || !triggerConditionsV2.isPresent) {
            return false
        }

        // Any one condition is enough. Ids with no processor are skipped, and the first processor
        // that returns true makes the trigger fire. For example, with on = [a, b] and only b
        // mapped, a is skipped and b's result decides.
        whenList.forEach {
            if (conditionIdToProcessorMap.containsKey(it)) {
                val processor = conditionIdToProcessorMap[it]
                //Return true if even 1 condition is true.
                if (processor != null && processor.process(event, triggerConditionsV2.get())) {
                    return true
                }
            }
        }
        return false
    }

    private fun processActionGroups(actionGroup: ActionGroup): ActionGroupReport {
        val actionReports = processActions(actionGroup)
        val actionGroupReportBuilder = ActionGroupReport.Builder()
        actionGroupReportBuilder.actionReports = actionReports
        actionGroupReportBuilder.id = actionGroup.id.get()
        return actionGroupReportBuilder.build()
    }

    private fun processActions(actionGroup: ActionGroup): ImmutableList<ActionReport> {
        // Without an actions processor, the group report gets an empty action list instead of
        // failing.
        if (!::actionsProcessor.isInitialized) {
            return ImmutableList.of<ActionReport>()
        } else {
            val actionReports = actionsProcessor.processAction(actionGroup)
            return actionReports
        }
    }

    fun reportMetric(componentMethod: ComponentMethod) {
        // Counts through the context's metric reporter, under this evaluator's counter metric.
        sonarContext.metricReporter.reportCounter(sonarCounterMetric, componentMethod)
    }

    override fun enable() {
        isEnabled = true
    }

    override fun disable() {
        isEnabled = false
    }
    /**
     * Does nothing in the base class.
     */
    override fun removeInstance() {

    }

}
