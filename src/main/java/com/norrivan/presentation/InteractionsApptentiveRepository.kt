/*
 * Adapts Apptentive's callback queries to RxJava Observables for the domain interactions
 * repository. Each query Observable emits the single Boolean from Apptentive's callback and then
 * completes.
 */
package com.norrivan.presentation

import com.apptentive.android.sdk.Apptentive
import com.norrivan.domain.repository.InteractionsRepository
import io.reactivex.Observable

class InteractionsApptentiveRepository : InteractionsRepository {
    override fun canShowInteraction(eventName: String) =
        Observable.create<Boolean> { emitter ->
            Apptentive.queryCanShowInteraction(eventName) {
                emitter.onNext(it)
                emitter.onComplete()
            }
        }

    override fun canShowMessageCenter() = Observable.create<Boolean> { emitter ->
        Apptentive.canShowMessageCenter {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }

    override fun setUserEmail(userEmail: String) : Observable<Unit> {
        // The email is set as soon as this method is called, before anyone subscribes, and the
        // returned Observable only signals completion.
        Apptentive.setPersonEmail(userEmail)
        return Observable.just(Unit)
    }
}
