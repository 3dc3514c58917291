/*
 * The interactors shown take only executionScheduler from this and hand it to their UseCase base.
 */
package com.norrivan.domain

import io.reactivex.Scheduler

/**
 * Schedulers for Rx work: where the work runs and where its results are delivered.
 */
interface SchedulerProvider {
    val postExecutionScheduler: Scheduler
    val executionScheduler: Scheduler
}
