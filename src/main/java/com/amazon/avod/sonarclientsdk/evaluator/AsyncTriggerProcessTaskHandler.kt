package com.amazon.avod.sonarclientsdk.evaluator

/**
 * Receives finished tasks. This is the only callback the contract declares.
 */
interface AsyncTriggerProcessTaskHandler {

    /**
     * Handles an AsyncTriggerProcessTask that has completed.
     */
    fun handleTaskCompleted(task: AsyncTriggerProcessTask)
}
