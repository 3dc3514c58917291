package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarTriggerEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler

/**
 * Extends AbstractSonarEventEvaluator and is used by those event evaluators who need multi-threading support.
 */
abstract class AsyncSonarEventEvaluator(
        exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler), AsyncTriggerProcessTaskHandler {

    /**
     * These are pending tasks. Each one is removed when its end event is signalled.
     */
    private val asyncTasks = mutableSetOf<AsyncTriggerProcessTask>()

    /**
     * This starts one task per matching trigger. All tasks share this evaluator's
     * actionGroupIdToActionsMap.
     */
    @Synchronized protected fun handleTriggerStartEvent(event: SonarEvent) {
        val triggersToActuate = getTriggersToActuate(event, sonarContext)
        for (trigger in triggersToActuate) {
            val newAsyncTask = AsyncTriggerProcessTask(trigger, this.actionGroupIdToActionsMap, actionsProcessor,
                    sonarReporter, sonarContext, conditionsProcessorProvider, triggerEventId)
            asyncTasks.add(newAsyncTask)
        }
    }

    @Synchronized protected fun handleTriggerEndEvent(event: SonarTriggerEvent) {
        // An end event with no pending task is dropped.
        if (asyncTasks.isEmpty()) {
            return
        }
        // mutableSetOf keeps insertion order, so this signals the oldest pending task only.
        val taskFirst = asyncTasks.first() //For simplicity, we are picking the first one such that we only notify that correct trigger task.
        asyncTasks.remove(taskFirst)
        taskFirst.signalTriggerEventComplete(event)
    }

    //This method is consumed by AsyncTriggerProcessTask to update callback status.
    override fun handleTaskCompleted(task: AsyncTriggerProcessTask) {
        asyncTasks.remove(task)
    }

    override fun removeInstance() {
        // Cleared tasks are not signalled.
        asyncTasks.clear()
        super.removeInstance()
    }
}
