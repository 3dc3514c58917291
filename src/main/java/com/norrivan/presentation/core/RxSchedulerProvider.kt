/*
 * Maps the domain's scheduler roles to RxJava: work runs on the io pool and results arrive on the
 * Android main thread.
 */
package com.norrivan.presentation.core

import com.norrivan.domain.SchedulerProvider
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxSchedulerProvider : SchedulerProvider {
    override val postExecutionScheduler: Scheduler = AndroidSchedulers.mainThread()
    override val executionScheduler: Scheduler = Schedulers.io()
}
